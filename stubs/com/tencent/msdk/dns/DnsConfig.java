// Replacement for Tencent's HTTPDNS SDK (not served here): the settings MSDKDnsResolver is built with.
package com.tencent.msdk.dns;

/**
 * Builder writes package-private fields; MSDKDnsResolver reads only dnsId and timeoutMills, and it
 * only logs them.
 */
public class DnsConfig {
    String dnsId;
    String dnsKey;
    int logLevel;
    String[] preLookupDomains = new String[0];
    int customNetStack;
    boolean useExpiredIp;
    boolean cachedIp;
    int timeoutMills;

    public static class Builder {
        private final DnsConfig config = new DnsConfig();

        public Builder dnsId(String dnsId) {
            config.dnsId = dnsId;
            return this;
        }

        public Builder dnsKey(String dnsKey) {
            config.dnsKey = dnsKey;
            return this;
        }

        public Builder logLevel(int logLevel) {
            config.logLevel = logLevel;
            return this;
        }

        public Builder preLookupDomains(String... domains) {
            config.preLookupDomains = domains;
            return this;
        }

        public Builder setCustomNetStack(int netStack) {
            config.customNetStack = netStack;
            return this;
        }

        public Builder setUseExpiredIpEnable(boolean enable) {
            config.useExpiredIp = enable;
            return this;
        }

        public Builder setCachedIpEnable(boolean enable) {
            config.cachedIp = enable;
            return this;
        }

        public Builder timeoutMills(int timeoutMills) {
            config.timeoutMills = timeoutMills;
            return this;
        }

        public DnsConfig build() {
            return config;
        }
    }
}
