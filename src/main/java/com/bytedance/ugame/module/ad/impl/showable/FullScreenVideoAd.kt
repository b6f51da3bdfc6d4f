/*
 * Wraps a full-screen video ad as a ShowableAd that is shown at most once; later show calls return
 * without effect.
 */
package com.bytedance.ugame.module.ad.impl.showable

import android.app.Activity

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.ugame.rocketapi.ad.ShowableAd

class FullScreenVideoAd(private val ad: TTFullScreenVideoAd) : ShowableAd {
    private var mHasShown = false

    override fun hasShown(): Boolean {
        return mHasShown
    }

    override fun show(activity: Activity) {
        if (mHasShown) {
            return
        }

        // Set before the SDK call, so the ad counts as shown even if that call throws.
        mHasShown = true

        ad.showFullScreenVideoAd(activity)
    }
}
