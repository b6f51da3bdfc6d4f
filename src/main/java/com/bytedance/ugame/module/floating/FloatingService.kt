/*
 * Implements IFloatingService by forwarding each call to the FloatingRedDotManager singleton, so
 * the view and red-dot state live in that manager.
 */
package com.bytedance.ugame.module.floating

import android.app.Activity

import com.bytedance.ugame.module.floating.api.IFloatingService

import g.channel.union.FloatingRedDotManager

open class FloatingService : IFloatingService {
    override fun showFloatingView(context: Activity) {
        FloatingRedDotManager.getInstance().show(context)
    }

    override fun hideFloatingView(context: Activity) {
        // Unlike hideFloatingViewImmediately, this goes through dismissFloatingView with the
        // Activity and false instead of removing the view outright.
        FloatingRedDotManager.getInstance().dismissFloatingView(context, false)
    }

    override fun hideFloatingViewImmediately() {
        FloatingRedDotManager.getInstance().removeFloatingView()
    }

    override fun showRedDot() {
        FloatingRedDotManager.getInstance().showRedDot()
    }

    override fun hideRedDot() {
        FloatingRedDotManager.getInstance().setRedDotHidden()
    }
}
