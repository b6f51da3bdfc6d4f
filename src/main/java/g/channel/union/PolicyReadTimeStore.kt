package g.channel.union

import android.content.Context
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

/**
 * When each user (by hashed id) last read the privacy policy and the user agreement, in the
 * server's timestamp unit (seconds).
 */
object PolicyReadTimeStore {
    private const val PREFS = "union_policy_read_time"

    private fun prefs() = SdkCoreData.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getPrivacyPolicyReadTime(uidMd5: String?): Long = prefs().getLong("privacy_$uidMd5", 0L)

    fun setPrivacyPolicyReadTime(uidMd5: String?) {
        prefs().edit().putLong("privacy_$uidMd5", System.currentTimeMillis() / 1000).apply()
    }

    fun getUserPolicyReadTime(uidMd5: String?): Long = prefs().getLong("user_$uidMd5", 0L)

    fun setUserPolicyReadTime(uidMd5: String?) {
        prefs().edit().putLong("user_$uidMd5", System.currentTimeMillis() / 1000).apply()
    }
}
