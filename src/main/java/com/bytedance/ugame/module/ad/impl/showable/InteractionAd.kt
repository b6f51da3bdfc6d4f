/*
 * Shows an interaction express ad once through ShowableAd; repeated show calls are ignored.
 */
package com.bytedance.ugame.module.ad.impl.showable

import android.app.Activity

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.ugame.rocketapi.ad.ShowableAd

class InteractionAd(private val ad: TTNativeExpressAd) : ShowableAd {
    private var mHasShown = false

    override fun hasShown(): Boolean = mHasShown

    override fun show(activity: Activity) {
        if (mHasShown) {
            return
        }

        // Marked before showing, so any later call returns at the guard above.
        mHasShown = true

        ad.showInteractionExpressAd(activity)
    }
}
