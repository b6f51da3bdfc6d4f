/*
 * Wraps the ad SDK behind IAdService: init builds a TTAdConfig from InitConfig, starts the SDK and
 * keeps the TTAdNative it returns. Every loader turns an AdConfig into an AdSlot through
 * createAdSlot before asking that native object for an ad. Each SDK callback is forwarded to the
 * caller's load listener, and a loaded ad is wired with an adapter around the caller's interaction
 * listener and with the one shared download hub. AdLoadMonitor receives a status tagged with the
 * ad type number, except on banner and interaction successes. Until init succeeds, load calls
 * return without calling any listener.
 */
package com.bytedance.ugame.module.ad.impl

import android.app.Activity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.bytedance.ugame.module.ad.api.IAdService
import com.bytedance.ugame.module.ad.impl.showable.FullScreenVideoAd
import com.bytedance.ugame.module.ad.impl.showable.RewardVideoAd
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
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.AppLogHelper

import g.channel.union.DislikeCallbackAdapter
import g.channel.union.DownloadListenerHub
import g.channel.union.ExpressAdInteractionListenerAdapter
import g.channel.union.SplashInteractionAdapter
import g.channel.union.AdLoadMonitor
import g.channel.union.VideoInteractionAdapter

class AdService : IAdService {

    /**
     * Set only by a successful init; while it is null, each loader's safe call skips the request
     * entirely.
     */
    private var mTTAdNative: TTAdNative? = null

    /**
     * 下载链接监听器使用唯一实例
     */
    private val mGlobalDownloadListener = DownloadListenerHub()

    /**
     * Once mTTAdNative is set, later calls return false without touching the SDK. A blank app id
     * returns false before anything is built, which leaves the service uninitialized so init can
     * be tried again.
     */
    override fun init(activity: Activity, config: InitConfig): Boolean {
        if (mTTAdNative != null) {
            return false
        }
        // 适配M SDK的应用密钥
        val appId: String = getAppId(config)

        if (appId.isBlank()) {
            return false
        }
        // Texture view off and multi-process support on are fixed here; every other option comes
        // straight from InitConfig.
        val builder = TTAdConfig.Builder()
            .useTextureView(false)
            .supportMultiProcess(true)
            .appId(appId)
            .appName(config.appName)
            .titleBarTheme(config.titleBarTheme)
            .allowShowNotify(config.isAllowShowNotify)
            .allowShowPageWhenScreenLock(config.isAllowShowPageWhenScreenLock)
            .debug(config.isDebug)
        // This is set only when InitConfig provides an array; the spread passes its elements as
        // the builder's varargs, and a null array leaves this builder call out.
        config.directDownloadNetworkType?.let {
            builder.directDownloadNetworkType(*it)
        }
        val ttAdConfig = builder.build()
        // The SDK is started with the application context from SdkCoreData, while the native
        // object below is created for the passed Activity.
        val ttAdSdk = TTAdSdk.init(SdkCoreData.appContext, ttAdConfig)
        mTTAdNative = ttAdSdk.createAdNative(activity)
        return mTTAdNative != null
    }

    /**
     * Adds the listener to the shared hub that each loaded ad receives through
     * setDownloadListener; no per-ad registration is done.
     */
    override fun addAppDownloadListener(listener: AppDownloadListener) {
        mGlobalDownloadListener.addListener(listener)
    }

    override fun removeAppDownloadListener(listener: AppDownloadListener) {
        mGlobalDownloadListener.removeListener(listener)
    }


    override fun loadSplashAd(
        adConfig: AdConfig,
        loadListener: SplashLoadListener,
        interactionListener: SplashInteractionListener
    ) {
        // A load with a null TTSplashAd still calls onLoad with null and still reports type 1. The
        // listeners are attached only when the ad exists, and only after the caller has already
        // been given the view.
        mTTAdNative?.loadSplashAd(createAdSlot(adConfig), object : TTAdNative.SplashAdListener {
            override fun onSplashAdLoad(splashAd: TTSplashAd?) {
                AppLogHelper.onEvent("ad_show")
                loadListener.onLoad(splashAd?.splashView)
                splashAd?.setSplashInteractionListener(
                    SplashInteractionAdapter(interactionListener)
                )
                splashAd?.setDownloadListener(mGlobalDownloadListener)
                /*
                上报开屏广告（类型1）加载事件
                 */
                AdLoadMonitor.reportStatus(
                    1
                )
            }

            override fun onTimeout() {
                loadListener.onTimeout()
                /*
                开屏广告超时，上报超时状态1
                 */
                AdLoadMonitor.reportStatus(
                    1,
                    1
                )
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                loadListener.onError(errorCode, errorMessage)
                // Errors report the type together with the SDK's code and message instead of a
                // fixed status.
                AdLoadMonitor.reportStatus(
                    1,
                    errorCode,
                    errorMessage
                )
            }
        })
    }

    override fun loadBannerAd(
        adConfig: AdConfig,
        loadListener: ExpressLoadListener,
        interactionListener: ExpressInteractionListener,
        dislikeCallback: DislikeCallback?
    ) {
        mTTAdNative?.loadBannerExpressAd(
            createAdSlot(adConfig),
            object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(adList: MutableList<TTNativeExpressAd>?) {
                    // The caller always hears the ad count first, 0 for a null or empty list, and
                    // in that case the method then returns without logging or wiring anything.
                    loadListener.onAdLoad(adList?.size ?: 0)
                    if (adList.isNullOrEmpty()) {
                        return
                    }
                    // A successful banner load reports no status; only errors reach
                    // AdLoadMonitor.
                    AppLogHelper.onEvent("ad_show")
                    // Each ad gets its listeners before render(), with false as the adapter's
                    // third argument (the interaction loader passes true). The dislike callback is
                    // attached only when one was given, using that callback's own activity.
                    for (ad in adList) {
                        ad.setExpressInteractionListener(
                            ExpressAdInteractionListenerAdapter(
                                ad,
                                interactionListener,
                                false
                            )
                        )
                        ad.setDownloadListener(mGlobalDownloadListener)
                        ad.render()
                        dislikeCallback?.let {
                            ad.setDislikeCallback(it.activity, DislikeCallbackAdapter(it))
                        }
                    }

                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    loadListener.onError(errorCode, errorMessage)
                    // 横幅广告类型为2
                    AdLoadMonitor.reportStatus(2, errorCode, errorMessage)
                }
            })
    }

    override fun loadInteractionAd(
        adConfig: AdConfig,
        loadListener: ExpressLoadListener,
        interactionListener: ExpressInteractionListener
    ) {
        mTTAdNative?.loadInteractionExpressAd(
            createAdSlot(adConfig),
            object : TTAdNative.NativeExpressAdListener {
                // This follows the banner flow, except that the adapter gets true and there is no
                // dislike callback; as with banners, a successful load reports no status to
                // AdLoadMonitor.
                override fun onNativeExpressAdLoad(adList: MutableList<TTNativeExpressAd>?) {
                    loadListener.onAdLoad(adList?.size ?: 0)
                    if (adList.isNullOrEmpty()) {
                        return
                    }
                    AppLogHelper.onEvent("ad_show")
                    for (ad in adList) {
                        ad.setExpressInteractionListener(
                            ExpressAdInteractionListenerAdapter(
                                ad,
                                interactionListener,
                                true
                            )
                        )
                        ad.setDownloadListener(mGlobalDownloadListener)
                        ad.render()
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    loadListener.onError(errorCode, errorMessage)
                    // 插屏广告类型为3
                    AdLoadMonitor.reportStatus(3, errorCode, errorMessage)
                }
            })
    }

    override fun loadRewardVideoAd(
        adConfig: AdConfig,
        loadListener: VideoLoadListener,
        interactionListener: VideoInteractionListener
    ) {
        mTTAdNative?.loadRewardVideoAd(createAdSlot(adConfig), object : TTAdNative.RewardVideoAdListener {
            // The type-4 load status below is reported even when ad is null, while in that case
            // the caller hears nothing from onVideoAdLoad.
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                if (ad != null) {
                    AppLogHelper.onEvent("ad_show")
                    // The caller receives the RewardVideoAd wrapper before the interaction adapter
                    // and download hub are set on the underlying ad.
                    loadListener.onVideoAdLoad(RewardVideoAd(ad))
                    ad.setRewardAdInteractionListener(
                        VideoInteractionAdapter(
                            interactionListener
                        )
                    )
                    ad.setDownloadListener(mGlobalDownloadListener)
                }
                // 激励视频广告类型为4
                AdLoadMonitor.reportStatus(4)
            }

            // Forwarded to onVideoCached with no event logged and no status reported.
            override fun onRewardVideoCached() {
                loadListener.onVideoCached()
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                loadListener.onError(errorCode, errorMessage)
                AdLoadMonitor.reportStatus(
                    4,
                    errorCode,
                    errorMessage
                )
            }
        })
    }

    override fun loadFullScreenVideoAd(
        adConfig: AdConfig,
        loadListener: VideoLoadListener,
        interactionListener: VideoInteractionListener
    ) {
        mTTAdNative?.loadFullScreenVideoAd(createAdSlot(adConfig),
            object : TTAdNative.FullScreenVideoAdListener {
                // Mirrors the reward-video path with type 5: the wrapper is handed over first,
                // then the listeners are set, and the load status is reported even for a null ad.
                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    if (ad != null) {
                        AppLogHelper.onEvent("ad_show")
                        loadListener.onVideoAdLoad(FullScreenVideoAd(ad))
                        ad.setFullScreenVideoAdInteractionListener(
                            VideoInteractionAdapter(
                                interactionListener
                            )
                        )
                        ad.setDownloadListener(mGlobalDownloadListener)
                    }
                    // 全屏视频广告类型为5
                    AdLoadMonitor.reportStatus(
                        5
                    )
                }

                override fun onFullScreenVideoCached() {
                    loadListener.onVideoCached()
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    loadListener.onError(errorCode, errorMessage)
                    AdLoadMonitor.reportStatus(
                        5,
                        errorCode,
                        errorMessage
                    )
                }
            })
    }

    /**
     * 获取当前的appId。
     * 如果当前适用于M SDK，那么使用代码传入的appId
     * 否则使用sdk拉取到的云控中的appId
     * 如果为alpha版本，那么优先使用调试下的appId
     */
    private fun getAppId(config: InitConfig): String {
        // M SDK builds take the app id straight from InitConfig, even if it is blank; init then
        // rejects a blank value.
        if (SdkCoreData.isMSdk()) {
            return config.appId
        }

        // 带alpha后缀时，优先用调试app_id
        if ("1.3.1.0".contains("alpha")) {
            // A null or blank debugAppId falls through to the cloud-configured id.
            if (!config.debugAppId.isNullOrBlank()) {
                return config.debugAppId!!
            }
        }

        // A missing cloud id becomes an empty string, which init treats as blank and so fails.
        return SdkCoreData.getInstance().adAppId ?: ""
    }


    /**
     * Copies every AdConfig field onto the slot unchanged, so width, height, count and reward
     * values are whatever the caller set; nothing is checked or adjusted here.
     */
    private fun createAdSlot(adConfig: AdConfig): AdSlot {
        val builder = AdSlot.Builder()
            .setIsAutoPlay(adConfig.isAutoPlay)
            .setCodeId(adConfig.codeId)
            .setImageAcceptedSize(adConfig.imageAcceptedWidth, adConfig.imageAcceptedHeight)
            .setExpressViewAcceptedSize(
                adConfig.expressViewAcceptedWidth,
                adConfig.expressViewAcceptedHeight
            )
            .setSupportDeepLink(adConfig.isSupportDeepLink)
            .setAdCount(adConfig.adCount)
            .setRewardName(adConfig.rewardName)
            .setRewardAmount(adConfig.rewardAmount)
            .setMediaExtra(adConfig.mediaExtra)
            .setUserID(adConfig.userId)
            .setOrientation(adConfig.orientation)
            .setNativeAdType(adConfig.nativeAdType)
            .setAdloadSeq(adConfig.adloadSeq)
            .setPrimeRit(adConfig.primeRit)
            .apply {
                // externalABVid is set only when it is non-null and is spread into the builder's
                // varargs; inside apply, this is the builder, so the chain continues.
                adConfig.externalABVid?.let {
                    this.setExternalABVid(*it)
                }
            }

        return builder.build()
    }
}
