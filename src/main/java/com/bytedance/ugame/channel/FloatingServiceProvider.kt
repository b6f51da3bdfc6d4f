/*
 * Supplies IFloatingService for RealChannel to bind through the shared companion instance; each
 * get() call builds a new FloatingService, which showFloatingView later reaches through
 * ServiceManager.
 */
package com.bytedance.ugame.channel

import com.bytedance.ugame.module.floating.FloatingService
import com.bytedance.ugame.module.floating.api.IFloatingService
import com.ralrino.ServiceProvider

internal class FloatingServiceProvider<T> : ServiceProvider<IFloatingService> {

    companion object {
        val instance = FloatingServiceProvider<IFloatingService>()
    }

    override fun get(): IFloatingService = createFloatingService()

    fun createFloatingService(): IFloatingService {
        return FloatingService()
    }
}
