/*
 * Declares the floating-view and red-dot operations that FloatingService implements, typed as an
 * IService.
 */
package com.bytedance.ugame.module.floating.api

import android.app.Activity

import com.bytedance.ugame.framework.module.spi.IService

interface IFloatingService : IService {
    fun showFloatingView(context: Activity)
    fun hideFloatingView(context: Activity)
    fun hideFloatingViewImmediately()
    fun showRedDot()
    fun hideRedDot()
}
