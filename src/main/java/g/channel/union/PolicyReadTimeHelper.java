/*
 * Stores and reads per-user timestamps, in seconds, for when the user policy and the privacy
 * policy were last read. Each is kept in shared preferences under a fixed prefix plus the uid.
 */
package g.channel.union;

import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

public class PolicyReadTimeHelper {
    public static final String USER_POLICY_READ_TIME_KEY = "local_user_policy_read_time";
    public static final String PRIVACY_POLICY_READ_TIME_KEY = "local_privacy_policy_read_time";

    /**
     * Returns 0 when nothing has been stored for this uid; a null uid is appended as the text
     * null.
     */
    public static long getUserPolicyReadTime(String uid) {
        return SpUtil.getSharedPreferences(USER_POLICY_READ_TIME_KEY + uid,
                SdkCoreData.appContext, 0L);
    }

    public static long getPrivacyPolicyReadTime(String uid) {
        return SpUtil.getSharedPreferences(PRIVACY_POLICY_READ_TIME_KEY + uid,
                SdkCoreData.appContext, 0L);
    }

    /**
     * Saves the current time divided by 1000, so a time of 12,345,678 ms stores 12,345.
     */
    public static void setUserPolicyReadTime(final String uid) {
        SpUtil.setSharedPreferences(USER_POLICY_READ_TIME_KEY + uid,
                System.currentTimeMillis() / 1000, SdkCoreData.appContext);
    }

    public static void setPrivacyPolicyReadTime(final String uid) {
        SpUtil.setSharedPreferences(PRIVACY_POLICY_READ_TIME_KEY + uid,
                System.currentTimeMillis() / 1000, SdkCoreData.appContext);
    }
}
