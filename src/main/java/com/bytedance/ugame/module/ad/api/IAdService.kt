/*
 * Declares the ad service contract: one init call that sets up the ad SDK, registration of shared
 * app-download listeners, and five loaders for splash, banner, interaction, reward-video and
 * full-screen-video ads. Each loader takes an AdConfig plus load and interaction listeners. In
 * AdService, init must succeed before any load call does anything, because every loader goes
 * through the native object that init creates.
 */
package com.bytedance.ugame.module.ad.api

import android.app.Activity

import com.bytedance.ugame.framework.module.spi.IService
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

/**
 * 广告服务SPI
 */
interface IAdService : IService {

    /**
     * In AdService this returns false both when already initialized and when no app id is found,
     * so false does not by itself mean the SDK failed.
     */
    fun init(activity: Activity, config: InitConfig): Boolean

    fun addAppDownloadListener(listener: AppDownloadListener)

    fun removeAppDownloadListener(listener: AppDownloadListener)

    fun loadSplashAd(
        adConfig: AdConfig,
        loadListener: SplashLoadListener,
        interactionListener: SplashInteractionListener
    )

    /**
     * dislikeCallback is optional, and only the banner loader takes one.
     */
    fun loadBannerAd(
        adConfig: AdConfig,
        loadListener: ExpressLoadListener,
        interactionListener: ExpressInteractionListener,
        dislikeCallback: DislikeCallback?
    )

    fun loadInteractionAd(
        adConfig: AdConfig,
        loadListener: ExpressLoadListener,
        interactionListener: ExpressInteractionListener
    )

    fun loadRewardVideoAd(
        adConfig: AdConfig,
        loadListener: VideoLoadListener,
        interactionListener: VideoInteractionListener
    )

    fun loadFullScreenVideoAd(
        adConfig: AdConfig,
        loadListener: VideoLoadListener,
        interactionListener: VideoInteractionListener
    )
}
