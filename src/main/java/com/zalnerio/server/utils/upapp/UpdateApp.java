/*
 * Reads the installed package's versionName from PackageManager under the context's own package
 * name, returning an empty string when that lookup throws NameNotFoundException.
 */
package com.zalnerio.server.utils.upapp;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本更新相关
 */
public class UpdateApp {

    /**
     * 获取当前应用的版本名，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
