/*
 * Reads device facts from Android's Build fields, the default Locale and the display metrics, each
 * through a stateless static getter that does no caching.
 */
package com.pelranor.tmgp.huawei;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class SystemUtil {
    public static String getSystemModel()
    {
        return Build.MODEL;
    }
    public static String getSystemLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
    /**
     * Density is the scale factor against the 160 dpi baseline, so an mdpi screen gives 1.0.
     */
    public static float getPixelRatio( Context context )
    {
        return context.getResources().getDisplayMetrics().density;
    }
    public static String getDeviceBrand()
    {
        return Build.BRAND;
    }
    public static String getSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }
}
