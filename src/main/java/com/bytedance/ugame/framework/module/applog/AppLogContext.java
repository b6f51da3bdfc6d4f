package com.bytedance.ugame.framework.module.applog;

import com.bytedance.applog.AppLog;

/**
 * The device ids app log assigned to this install.
 */
public class AppLogContext {
    private static final AppLogContext INSTANCE = new AppLogContext();

    public static AppLogContext getInstance() {
        return INSTANCE;
    }

    public String getServerDeviceId() {
        return AppLog.getDid();
    }

    public String getInstallId() {
        return AppLog.getIid();
    }
}
