/*
 * Wraps the personal-account endpoints for the logged-in user: profile info, avatar upload token
 * and update, nickname update, login devices and real-name query. Each public function reads the
 * current token from LoginManager and forwards it to the private IPersonalApi proxy, which is
 * built once in the init block from the IRetrofitService found through ServiceManager.
 */
package com.bytedance.ugame.sdk.module.account.personal.api

import android.arch.lifecycle.LiveData
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.sdk.module.account.personal.bean.DeviceListInfo
import com.bytedance.ugame.sdk.module.account.personal.bean.GetTokenData
import com.bytedance.ugame.sdk.module.account.personal.bean.PersonalUserInfo
import com.bytedance.ugame.sdk.module.account.personal.bean.RealNameInfo
import g.channel.union.LoginManager
import g.channel.union.DataResponse

object PersonalApi {
    /**
     * Assigned in the init block below, which runs on first access to the object, before any
     * function here can use it.
     */
    private val personalApiService: IPersonalApi
    fun fetchUploadToken(): LiveData<ApiResponse<DataResponse<GetTokenData>>> {
        return personalApiService.getUploadToken(true, token)
    }

    /**
     * Sends a form with exactly two fields, e.g. token=<current token> and avatar_uri=<uri>, to
     * the same update endpoint that updateNickname uses.
     */
    fun updateAvatar(avatarUri: String): LiveData<ApiResponse<DataResponse<Any>>> {
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["avatar_uri"] = avatarUri
        return personalApiService.updateInfo(true, params)
    }

    /**
     * Only the nickname field goes with the token, so no avatar_uri is sent in this request.
     */
    fun updateNickname(nickname: String): LiveData<ApiResponse<DataResponse<Any>>> {
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["nickname"] = nickname
        return personalApiService.updateInfo(true, params)
    }

    fun fetchLoginDevices(): LiveData<ApiResponse<DataResponse<DeviceListInfo>>> {
        return personalApiService.getLoginDevices(true, token)
    }

    /**
     * deviceId is sent as the logout_bd_did form field; the matching value is Device.deviceId from
     * fetchLoginDevices, read from bd_did.
     */
    fun logoutDevice2(deviceId: String): LiveData<ApiResponse<DataResponse<Any>>> {
        return personalApiService.logoutDevice(true, token, deviceId)
    }

    fun fetchUserInfo(): LiveData<ApiResponse<DataResponse<PersonalUserInfo>>> {
        return personalApiService.getUserInfo(true, token)
    }

    /**
     * user_id is the current user's id as text, or an empty string when no user is logged in, sent
     * alongside the token.
     */
    fun fetchRealNameInfo(): LiveData<ApiResponse<DataResponse<RealNameInfo>>> {
        return personalApiService.getRealNameInfo(
            true,
            token,
            LoginManager.getInstance().currentUser?.userId?.toString() ?: "")
    }

    /**
     * Computed on each read rather than stored, so a login or logout between calls is picked up;
     * it is an empty string when LoginManager has no current user.
     */
    private val token: String
        get() {
            val userInfo = LoginManager.getInstance().currentUser
            return userInfo?.token ?: ""
        }

    private interface IPersonalApi {
        @GET("sdk/usdk/account/avatar_token")
        fun getUploadToken(@AddCommonParam addCommonPara: Boolean, @Query("token") token: String): LiveData<ApiResponse<DataResponse<GetTokenData>>>

        @FormUrlEncoded
        @POST("sdk/usdk/account/update")
        fun updateInfo(@AddCommonParam addCommonPara: Boolean,
                       @FieldMap map: Map<String, String>): LiveData<ApiResponse<DataResponse<Any>>>

        @GET("sdk/usdk/account/logon_device")
        fun getLoginDevices(@AddCommonParam addCommonPara: Boolean,
                            @Query("token") token: String): LiveData<ApiResponse<DataResponse<DeviceListInfo>>>

        @FormUrlEncoded
        @POST("sdk/usdk/account/logout")
        fun logoutDevice(@AddCommonParam addCommonPara: Boolean,
                         @Field("token") token: String,
                         @Field("logout_bd_did") deviceId: String): LiveData<ApiResponse<DataResponse<Any>>>

        @GET("sdk/usdk/account/info")
        fun getUserInfo(@AddCommonParam addCommonPara: Boolean,
                        @Query("token") token: String): LiveData<ApiResponse<DataResponse<PersonalUserInfo>>>

        @GET("sdk/usdk/identity/query")
        fun getRealNameInfo(@AddCommonParam addCommonPara: Boolean,
                            @Query("token") token: String,
                            @Query("user_id") userId: String): LiveData<ApiResponse<DataResponse<RealNameInfo>>>
    }

    /**
     * Runs once, on first access to PersonalApi; the cast expects ServiceManager to return an
     * IRetrofitService and throws otherwise.
     */
    init {
        personalApiService = (ServiceManager.get().getService(IRetrofitService::class.java) as IRetrofitService)
                .getRetrofit("https://sdk-api.example/")
                .create(IPersonalApi::class.java)
    }
}
