package com.bytedance.ugame.sdk.module.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Which process of the app this code runs in.
 */
public class ProcessUtils {

    /** True when the current process is named like the package (the app's main process). */
    public static boolean isInMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
