package com.bytedance.ugame.sdk.module.core.internal;

import android.content.Context;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

/**
 * What the SDK core holds for every module: the application context, the host's config, the
 * current home activity and the server URL that, when set, replaces every API host (a local
 * backend, e.g. http://127.0.0.1:8080/).
 */
public class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();

    public static Context appContext;
    public static Object homeActivity;

    private SdkConfig config;
    private volatile String serverUrl;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public static boolean isMSdk() {
        return INSTANCE.config != null && INSTANCE.config.isMSdk;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public boolean isStandAlone() {
        return config != null && config.isStandAlone;
    }

    public String getLogoUrl() {
        return config != null ? config.logoUrl : null;
    }

    public String getAdAppId() {
        return config != null ? config.adAppId : null;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The login session: the access token of the signed-in user. */
    public String getSessionValue() {
        return GameSdkConfig.getAccessToken();
    }

    public void sendLog(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }
}
