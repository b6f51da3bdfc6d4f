/*
 * Fetches the list of suggested recharge items through a Retrofit PayApi bound to the GSDK server
 * URL and returns it as LiveData. In standalone mode it first asks the account component for the
 * phone login token and sends it with the request. Otherwise the request goes out with a null
 * token.
 */
package com.bytedance.ugame.module.paycore.ui.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.text.TextUtils

import com.bytedance.ugame.core.SdkEngine
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.paycore.api.PayApi
import com.bytedance.ralrino.module.paycore.bean.RechargeItem
import com.bytedance.ugame.module.paycore.bean.SuggestPayResponse
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

@Deprecated("有关充值的类，1.3.0删除")
class RechargeViewModel(app:Application):AndroidViewModel(app){

    /**
     * Built once per view model, and every getSuggestPayList call reuses this proxy.
     */
    private val payApi = ServiceManager.get().getService(IRetrofitService::class.java).getRetrofit(ChannelConstants.GSDK_SERVER_URL)
        .create(PayApi::class.java)

    fun getSuggestPayList():LiveData<SuggestPayResponse<List<RechargeItem>>>{
        var mobileAccessToken:String? = null
        if(SdkCoreData.getInstance().isStandAlone){
            val token = SdkEngine.getInstance().getComponent(ITTAccountService::class.java).getStandAlonePhoneLoginToken()
            // A null or empty token is not sent: mobileAccessToken stays null, as it does outside
            // standalone mode.
            if (!TextUtils.isEmpty(token)){
                mobileAccessToken = token
            }
        }
       return payApi.getSuggestPay(mobileAccessToken)
    }
}
