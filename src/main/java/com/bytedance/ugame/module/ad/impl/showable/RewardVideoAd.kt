/*
 * Wraps a reward video ad as a ShowableAd shown at most once; hasShown reports whether show has
 * been called.
 */
package com.bytedance.ugame.module.ad.impl.showable

import android.app.Activity

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.ugame.rocketapi.ad.ShowableAd

class RewardVideoAd(private val ad: TTRewardVideoAd) : ShowableAd {
    private var mHasShown = false

    override fun hasShown(): Boolean {
        return mHasShown
    }

    override fun show(activity: Activity) {
        if (mHasShown) {
            return
        }

        // Flag set before the SDK call.
        mHasShown = true

        ad.showRewardVideoAd(activity)
    }
}
