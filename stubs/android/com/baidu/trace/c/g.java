// Stand-in for the tracking SDK: the device facts every request carries (c.a calls it as c.g).
package com.baidu.trace.c;

import android.content.Context;
import android.provider.Settings;

public class g {
    public static String b() {
        return "android";
    }

    // The stand-in's own version.
    public static String c() {
        return "1.0";
    }

    public static String c(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String d(Context context) {
        return context.getPackageName();
    }
}
