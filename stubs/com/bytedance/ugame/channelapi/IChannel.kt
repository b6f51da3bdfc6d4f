// Stand-in for the host's API: the channel interface that the game's SDK core calls.
package com.bytedance.ugame.channelapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bytedance.ugame.rocketapi.ad.AdConfig
import com.bytedance.ugame.rocketapi.ad.InitConfig
import com.bytedance.ugame.rocketapi.ad.listener.AppDownloadListener
import com.bytedance.ugame.rocketapi.ad.listener.DislikeCallback
import com.bytedance.ugame.rocketapi.ad.listener.ExpressInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.ExpressLoadListener
import com.bytedance.ugame.rocketapi.ad.listener.SplashInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.SplashLoadListener
import com.bytedance.ugame.rocketapi.ad.listener.VideoInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.VideoLoadListener

interface IChannel {
    fun init(app: Context, config: String, result: (Int, String) -> Unit)
    fun onDidInited(app: Context?)
    fun login(context: Activity?, res: (Int, String) -> Unit)
    fun logout(context: Activity?, callback: (Int, String) -> Unit)
    fun switchLogin(context: Activity?, callback: (Int, String) -> Unit)
    fun realNameVerify(context: Activity?, realNameType: Int, callback: (Int, String) -> Unit)
    fun isVerifyV2(context: Activity?, result: (Int, String) -> Unit)
    fun getAgeType(): Int
    fun unionPay(activity: Activity?, rocketPayInfo: String, callback: (Int, String) -> Unit)
    fun getUserType(): String
    fun getUserId(): String
    fun initAdSdk(activity: Activity, config: InitConfig): Boolean
    fun setPayAnimResId(anims: IntArray?)
    fun isNeedPrivateVerify(isPrivate: Boolean): Boolean
    fun showFloatingView(activity: Activity)
    fun onNewIntent(activity: Activity?, intent: Intent?)
    fun addAdAppDownloadListener(listener: AppDownloadListener)
    fun removeAdAppDownloadListener(listener: AppDownloadListener)
    fun loadSplashAd(adConfig: AdConfig, loadListener: SplashLoadListener, interactionListener: SplashInteractionListener)
    fun loadBannerAd(adConfig: AdConfig, loadListener: ExpressLoadListener, interactionListener: ExpressInteractionListener, dislikeCallback: DislikeCallback?)
    fun loadInteractionAd(adConfig: AdConfig, loadListener: ExpressLoadListener, interactionListener: ExpressInteractionListener)
    fun loadRewardVideoAd(adConfig: AdConfig, loadListener: VideoLoadListener, interactionListener: VideoInteractionListener)
    fun loadFullScreenVideoAd(adConfig: AdConfig, loadListener: VideoLoadListener, interactionListener: VideoInteractionListener)
    fun getVersionName(): String
    fun initOnHomeActivity(activity: Context)
    fun initOnHomeDestroyActivity(activity: Context?)
}
