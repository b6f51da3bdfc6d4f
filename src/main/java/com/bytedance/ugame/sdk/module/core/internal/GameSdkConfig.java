/*
 * Holds the SDK version constants and the signed-in user's state in static fields shared by the
 * whole process. Setters write the fields and getters read them back. resetUserInfo clears the
 * per-user fields on sign-out. setUniqueId keeps a second copy of each non-empty id, so
 * getsUniqueIdLast still answers after a reset.
 */
package com.bytedance.ugame.sdk.module.core.internal;

/**
 * Versions of the SDK and the signed-in user's state.
 */
public class GameSdkConfig {
    public static final String SDK_VERSION = "3.6.0.0";
    public static final String GLOBAL_SDK_VERSION = "3.6.0.0";
    public static final int SDK_VERSION_CODE = 3600;
    public static final int PLUGIN_VERSION = 1;

    /**
     * Public and written directly rather than through setters; resetUserInfo does not clear these
     * two.
     */
    public static String serverID;
    public static String roleId;

    private static long sUserId;
    private static String sUniqueId;
    private static String sUniqueIdLast;
    private static boolean sIsVerify;
    private static String loginWay;
    private static String accessToken;
    private static String adid;
    private static long userCreateTime;

    public static long getsUserId() {
        return sUserId;
    }

    public static void setsUserId(long userId) {
        sUserId = userId;
    }

    public static String getUniqueId() {
        return sUniqueId;
    }

    /** A non-empty id is also kept as the last one, which resetUserInfo leaves alone. */
    public static void setUniqueId(String uniqueId) {
        // A null or empty id still replaces the current id; only the last-id copy ignores it.
        sUniqueId = uniqueId;
        if (uniqueId != null && !uniqueId.isEmpty()) {
            sUniqueIdLast = uniqueId;
        }
    }

    public static String getsUniqueIdLast() {
        return sUniqueIdLast;
    }

    public static boolean getsIsVerify() {
        return sIsVerify;
    }

    public static void setsIsVerify(boolean isVerify) {
        sIsVerify = isVerify;
    }

    public static String getLoginWay() {
        return loginWay;
    }

    public static void setLoginWay(String way) {
        loginWay = way;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static String getAdid() {
        return adid;
    }

    public static void setUserCreateTime(long time) {
        userCreateTime = time;
    }

    /**
     * serverID, roleId, adid and sUniqueIdLast keep their values, so after a reset getUniqueId
     * returns null while getsUniqueIdLast still returns the previous user's id.
     */
    public static void resetUserInfo() {
        sUserId = 0;
        sUniqueId = null;
        sIsVerify = false;
        loginWay = null;
        accessToken = null;
        userCreateTime = 0;
    }
}
