// Replacement for Tencent's HTTPDNS SDK (not served here): resolves through the system resolver.
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * init keeps no settings, so each lookup blocks on the system resolver, and an unknown host
 * returns "0;0".
 */
public class MSDKDnsResolver {
    private static final MSDKDnsResolver instance = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return instance;
    }

    public void init(Context context, DnsConfig config) {
        Log.i("MSDKDnsResolver", "init dnsId:" + config.dnsId + " timeout:" + config.timeoutMills);
    }

    // Answers "ipv4;ipv6", with 0 for a family that has no address.
    public String getAddrByName(String host) {
        String ipv4 = "0";
        String ipv6 = "0";
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address && "0".equals(ipv4)) {
                    ipv4 = address.getHostAddress();
                } else if (address instanceof Inet6Address && "0".equals(ipv6)) {
                    ipv6 = address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            Log.w("MSDKDnsResolver", "no address for " + host);
        }
        return ipv4 + ";" + ipv6;
    }
}
