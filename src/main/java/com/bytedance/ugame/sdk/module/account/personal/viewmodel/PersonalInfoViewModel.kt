/*
 * Backs the personal info screen. It exposes the shared PersonalInfo LiveData from
 * PersonalInfoStore, sends nickname changes through PersonalApi, receives avatar results as the
 * AvatarPicker callback, and turns red-dot updates into three Boolean LiveData. Only
 * canUpdateNickname and canUpdateAvatar enforce the rate limit; updateNickname and onSuccess do
 * not call them. A successful update stores its time in companion fields and a per-day count in
 * shared preferences, then asks the red-dot service to refresh. Results are posted, so observers
 * receive them on the main thread.
 */
package com.bytedance.ugame.sdk.module.account.personal.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ugame.module.reddot.IReddotService
import com.bytedance.ugame.sdk.module.account.api.PersonalInfo
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.EventLiveData

import g.channel.union.AvatarPicker
import g.channel.union.PersonalInfoStore
import g.channel.union.R
import g.channel.union.RedDotInfo
import g.channel.union.isApiSuccess
import g.channel.union.isNetworkError

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PersonalInfoViewModel(mContext: Application) : AndroidViewModel(mContext), AvatarPicker.AvatarCallback {

    companion object {
        /**
         * These keys hold today's date in yyyyMMdd form, followed by a colon and the count.
         */
        private const val nicknameUpdateCountKey = "nickname_update_count"
        private const val avatarUpdateCountKey = "avatar_update_count"
        private const val maxUpdatesPerDay = 20 // 每天最大更改次数
        /**
         * Evaluates to 20000 ms.
         */
        private const val updateIntervalMillis = 10 * 2000L
        /**
         * These live in the companion, so all instances share them. They are kept only in memory
         * and start at 0 with the process, so the first update always passes the interval check.
         */
        private var lastNicknameUpdateTime = 0L
        private var lastAvatarUpdateTime = 0L
    }

    /**
     * nicknameResult and avatarResult carry 0 when an operation finishes, while errorMessage
     * carries localized text.
     */
    val nicknameResult = EventLiveData<Int>()
    val avatarResult = EventLiveData<Int>()
    val errorMessage = EventLiveData<String>()
    val personalInfo: MutableLiveData<PersonalInfo> = PersonalInfoStore.getPersonalInfoLiveData()
    val accountRedDot = MutableLiveData<Boolean>()
    val verifyRequired = MutableLiveData<Boolean>()
    val infoRedDot = MutableLiveData<Boolean>()
    val safetyRedDot = MutableLiveData<Boolean>()
    private val application = getApplication<Application>()
    /**
     * Locale.CHINA fixes how the date key is formatted. The default time zone still decides when
     * the day rolls over.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)


    // The user changes the nickname limit, 20 times per day, and every two operations are separated for no less than 20 seconds
    fun canUpdateNickname(): Boolean {
        return checkUpdateLimit(nicknameUpdateCountKey, lastNicknameUpdateTime)
    }

    fun canUpdateAvatar(): Boolean {
        return checkUpdateLimit(avatarUpdateCountKey, lastAvatarUpdateTime)
    }

    fun updateNickname(nickname: String) {
        // The returned LiveData is observed without a lifecycle. The time and count are recorded
        // only on success; network and other failures leave both untouched.
        PersonalApi.updateNickname(nickname).observeForever { t ->
            when {
                t.isApiSuccess() -> {
                    PersonalInfoStore.updateNickname(nickname)
                    nicknameResult.postValue(0)
                    lastNicknameUpdateTime = System.currentTimeMillis()
                    recordUpdateCount(nicknameUpdateCountKey)
                    ServiceManager.get().getService(IReddotService::class.java)?.refreshReddot(
                        true
                    )
                }
                t.isNetworkError() -> {
                    errorMessage.postValue(application.getString(R.string.union_account_error_network))
                }
                else -> {
                    errorMessage.postValue(application.getString(R.string.union_account_error_unknown))
                }
            }
        }
    }

    fun observeRedDot(owner: LifecycleOwner) {
        // The verification flag is read once per call and is not observed afterwards.
        verifyRequired.postValue(!GameSdkConfig.getsIsVerify())
        // Subscribes to types 8, 16 and 32 for as long as owner is alive. Each update sets the
        // matching flag to whether its count is above zero; other types are ignored.
        ServiceManager.get().getService(IReddotService::class.java).observerReddot(
            owner,
            Observer<RedDotInfo> { reddotData ->
                reddotData?.let {
                    val shouldShowRedDot = it.reddotCount > 0
                    when (it.reddotType) {
                        8 ->
                            accountRedDot.postValue(shouldShowRedDot)
                        16 ->
                            infoRedDot.postValue(shouldShowRedDot)
                        32 ->
                            safetyRedDot.postValue(shouldShowRedDot)
                    }
                }
            },
            8, 16, 32
        )
    }

    /**
     * Records the time and count the same way as a nickname change, updates the store with the
     * file, refreshes the red dots, then posts 0.
     */
    override fun onSuccess(file: File) {
        lastAvatarUpdateTime = System.currentTimeMillis()
        recordUpdateCount(avatarUpdateCountKey)
        PersonalInfoStore.updateAvatar(file)
        ServiceManager.get().getService(IReddotService::class.java)?.refreshReddot(true)
        avatarResult.postValue(0)
    }

    /**
     * Only codes 1, 3, 4 and 5 post a message; any other code posts nothing. avatarResult still
     * receives 0, the same as on success.
     */
    override fun onFailure(code: Int, msg: String) {
        when (code) {
            1 -> {
                errorMessage.postValue(application.getString(R.string.avatar_update_permission_notice))
            }
            3 -> {
                errorMessage.postValue(application.getString(R.string.avatar_update_upload_failed))
            }
            4 -> {
                errorMessage.postValue(application.getString(R.string.avatar_update_update_failed))
            }
            5 -> {
                errorMessage.postValue(application.getString(R.string.union_account_error_unknown))
            }
        }
        avatarResult.postValue(0)
    }

    /**
     * The interval is checked before the daily count. For example, a last success 15000 ms ago
     * gives 15000 < 20000, so the call fails with the too-frequent message and never reads the
     * count.
     */
    private fun checkUpdateLimit(updateCountKey: String, before: Long): Boolean {
        if (System.currentTimeMillis() - before < updateIntervalMillis) {
            errorMessage.postValue(application.getString(R.string.avatar_update_update_frequent))
            return false
        }
        if (getUpdateCountToday(updateCountKey) >= maxUpdatesPerDay) {
            errorMessage.postValue(application.getString(R.string.avatar_update_update_count_limit))
            return false
        }
        return true
    }

    /**
     * Reads today's count, adds one and stores it under today's date. A stored count from another
     * day therefore restarts at 1.
     */
    private fun recordUpdateCount(updateCountKey: String) {
        val updateCountToday = getUpdateCountToday(updateCountKey) + 1
        SpUtil.setSharedPreferences(
            updateCountKey,
            dateFormat.format(Date()) + ":" + updateCountToday,
            SdkCoreData.appContext
        )
    }

    /**
     * Returns 0 for a missing or blank value, for a value that does not split into exactly two
     * parts, for a date other than today, or for a count that is not numeric. Today's date
     * followed by ":7" yields 7.
     */
    private fun getUpdateCountToday(updateCountKey: String): Int {
        val sp =
            SpUtil.getSharedPreferences(updateCountKey, SdkCoreData.appContext, "")
        return if (sp.isNullOrBlank()) {
            0
        } else {
            val split = sp.split(":")
            if (split.size == 2 && dateFormat.format(Date()) == split[0]) {
                split[1].toIntOrNull() ?: 0
            } else {
                0
            }
        }
    }
}
