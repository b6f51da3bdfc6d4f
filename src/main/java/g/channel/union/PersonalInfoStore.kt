/*
 * Keeps the current user's avatar URL, nickname and mobile in one LiveData, mixing server data
 * with edits the user made on this device. After a local avatar or nickname change, useServerData
 * turns false, so the avatar file and the nickname saved in shared preferences win. A
 * GetPersonalInfoService alarm is also set one configured interval ahead. When the observed server
 * fetch succeeds, its values are copied into the current user and published, and server data is
 * trusted again; a failed fetch sets the alarm to one minute. Initialization restores this window
 * after a restart from the stored edit times.
 */
package g.channel.union

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ugame.sdk.module.account.api.PersonalInfo
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.account.personal.bean.PersonalUserInfo
import com.bytedance.ugame.sdk.module.account.personal.service.GetPersonalInfoService
import com.bytedance.ralrino.sdk.module.account.settings.AccountSettings
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.news.common.settings.SettingsManager

import java.io.File

/**
 * 负责管理用户基本信息（头像、昵称等）
 * 负责读取物理文件照片
 *
 */
object PersonalInfoStore {

    /**
     * 60 * 1000 = 60000 ms, the retry delay after a failed fetch.
     */
    private const val DEFAULT_WAIT_MS = 60 * 1000L

    /**
     * Each prefix is joined with the user id, so edits are kept per user; the avatar key and the
     * nickname time key hold millisecond timestamps, and the nickname key holds the text itself.
     */
    private const val AVATAR_UPDATE_KEY_PREFIX: String = "avatar_update_"
    private const val NICKNAME_TIME_KEY_PREFIX: String = "nickname_update_time_"
    private const val NICKNAME_UPDATE_KEY_PREFIX: String = "nickname_update_"

    /**
     * 头像文件存储
     */
    private val avatarDir: File

    /**
     * 是否使用 server 返回的结果
     * - 用户更新头像/昵称时，用户使用通过接口更新服务方数据，其他方法主动获取不到，因此此时不使用服务返回结果。
     */
    private var useServerData =  true

    /**
     * Every publish uses postValue, so updates may come from any thread and reach observers on the
     * main thread; several quick posts can collapse into the last one.
     */
    private val personalInfoLiveData: MutableLiveData<PersonalInfo> = MutableLiveData()


    init {
        val appContext = SdkCoreData.appContext
        //file persist dir
        avatarDir = File(appContext.filesDir, "usdk_avatar")
        // mkdir creates a single level; filesDir is its parent.
        if(!avatarDir.exists() || !avatarDir.isDirectory){
            avatarDir.mkdir()
        }
        //lanuch task
        val user = LoginManager.getInstance().getCurrentUser()
        // The later of the two edit times decides. Example: interval 30 minutes (1800000 ms) and
        // last edit 10 minutes ago give duration 600000, so server data is ignored and the alarm
        // fires in 1200000 ms. A stored time of 0 means no edit and leaves server data trusted.
        user?.let { userInfo ->
            val lastSetTime = Math.max(SpUtil.getSharedPreferences(AVATAR_UPDATE_KEY_PREFIX + userInfo.userId, SdkCoreData.appContext, 0L),
                SpUtil.getSharedPreferences(NICKNAME_TIME_KEY_PREFIX + userInfo.userId, SdkCoreData.appContext, 0L))
            val duration = System.currentTimeMillis()- lastSetTime
            val updateInterval = getUpdateIntervalMs()
             if(duration < updateInterval && lastSetTime !=0L){
                 useServerData = false
                 GetPersonalInfoService.scheduleAlarm(updateInterval - duration)
             }
        }

        // Runs after useServerData is settled, so the first value already prefers local edits
        // while the window is open.
        personalInfoLiveData.postValue(PersonalInfo(getAvatarUrl(), getNickname(), LoginManager.getInstance().getCurrentUser()?.mobile))

    }

    fun getPersonalInfoLiveData() : MutableLiveData<PersonalInfo> {
        return personalInfoLiveData
    }

    fun refreshPersonalInfo(){
        personalInfoLiveData.postValue(PersonalInfo(getAvatarUrl(), getNickname(), LoginManager.getInstance().getCurrentUser()?.mobile))
    }



    /**
     * 订阅服务端数据变更
     */
    fun observePersonalInfo() {
        // observeForever ties the observer to no lifecycle, so it keeps receiving until it is
        // removed.
        PersonalApi.fetchUserInfo().observeForever(PersonalUserInfoObserver)
    }

    /**
     * 更新头像，服务方定时轮询获取通过[PersonalUserInfoObserver]获取
     */
    fun updateAvatar(file: File) {
        // Set before the user check, so the flag flips even when no user is logged in.
        useServerData = false
        LoginManager.getInstance().getCurrentUser()?.let { userInfo ->
            val userId = userInfo.userId
            // Replaces any earlier avatar for this user, since the file is named by user id;
            // copyTo throws if the source does not exist.
            file.copyTo(File(avatarDir, "$userId.jpg"), true)
            SpUtil.setSharedPreferences(AVATAR_UPDATE_KEY_PREFIX + userId, System.currentTimeMillis(), SdkCoreData.appContext)
            GetPersonalInfoService.scheduleAlarm(getUpdateIntervalMs())
            // Publishes the local file URL directly; the fresh timestamp makes the URL differ from
            // the last one even though the path is the same.
            personalInfoLiveData.postValue(PersonalInfo(File(avatarDir, "$userId.jpg").toTimestampedUrl(), getNickname(), LoginManager.getInstance().getCurrentUser()?.mobile))
        }
    }

    fun updateNickname(nickname: String){
        useServerData = false
        LoginManager.getInstance().getCurrentUser()?.let { userInfo ->
            val userId = userInfo.userId
            SpUtil.setSharedPreferences(NICKNAME_TIME_KEY_PREFIX + userId, System.currentTimeMillis(), SdkCoreData.appContext)
            SpUtil.setSharedPreferences(NICKNAME_UPDATE_KEY_PREFIX + userId, nickname, SdkCoreData.appContext)
            GetPersonalInfoService.scheduleAlarm(getUpdateIntervalMs())
            // The avatar comes from getAvatarUrl, which now prefers the local file because
            // useServerData is false.
            personalInfoLiveData.postValue(PersonalInfo(getAvatarUrl(), nickname, LoginManager.getInstance().getCurrentUser()?.mobile))
        }
    }



    private object PersonalUserInfoObserver : Observer<ApiResponse<DataResponse<PersonalUserInfo>>> {

        override fun onChanged(response: ApiResponse<DataResponse<PersonalUserInfo>>?) {
            handleResponse(response)
        }

        fun handleResponse(response: ApiResponse<DataResponse<PersonalUserInfo>>?){
            val data = response?.body?.data
            // Success needs both the API flag and non-null data; otherwise the published value
            // stays as it was and the alarm retries in one minute.
            if(response.isApiSuccess() && data != null){
                // Ends the local-edit window, so later getAvatarUrl and getNickname calls return
                // the values copied into the user below.
                useServerData = true
                LoginManager.getInstance().getCurrentUser()?.let {
                    it.avatarUrl = data.avatarUrl
                    it.nickname = data.nickname
                }
                personalInfoLiveData.postValue(PersonalInfo(data.avatarUrl, data.nickname, data.mobile))
            } else {
                /**
                 * 请求出错，1分钟后再次尝试获取
                 */
                GetPersonalInfoService.scheduleAlarm(DEFAULT_WAIT_MS)
            }
        }
    }


    /**
     * The local file wins only when it exists and server data is not trusted; otherwise the user's
     * stored avatarUrl is returned, or an empty string with no user.
     */
    private fun getAvatarUrl(): String {
        LoginManager.getInstance().getCurrentUser()?.let { user ->
            File(avatarDir, "${user.userId}.jpg").let { file ->
                if(file.exists() && file.isFile && !useServerData){
                    return file.toTimestampedUrl()
                }
                return user.avatarUrl
            }
        }
        return ""
    }

    /**
     * The saved nickname is used only when it is not blank and server data is not trusted;
     * otherwise the user's nickname is returned, or an empty string with no user.
     */
    private fun getNickname(): String {
        LoginManager.getInstance().getCurrentUser()?.let { user ->
            val nicknameJustQuery = SpUtil.getSharedPreferences(NICKNAME_UPDATE_KEY_PREFIX + user.userId, SdkCoreData.appContext, "")
            if(!nicknameJustQuery.isNullOrBlank() && !useServerData){
                return nicknameJustQuery
            }
            return user.nickname

        }
        return ""
    }



    //////////////////////////////////////HelpMethods/////////////////////////////////////////
    fun isUseServerData(): Boolean {
        return useServerData
    }

    // 配置的间隔以分钟为单位
    private fun getUpdateIntervalMs(): Long{
        // Example: 30 configured minutes gives 30 * 60 * 1000 = 1800000 ms; a null account config
        // throws here.
        return SettingsManager.obtain(AccountSettings::class.java).getAccountConfig()!!.infoUpdateIntervalMinutes* 60 * 1000L
    }
}
