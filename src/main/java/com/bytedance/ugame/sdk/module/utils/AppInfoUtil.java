/*
 * Reads the host app's versionName from the package manager, and returns an empty string when the
 * app's own package is not found.
 */
package com.bytedance.ugame.sdk.module.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host app's package information.
 */
public class AppInfoUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
