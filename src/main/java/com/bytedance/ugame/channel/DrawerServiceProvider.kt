/*
 * Supplies IDrawerService for RealChannel to bind through the shared companion instance; each
 * get() call returns a new DrawerService, with no caching in the provider itself.
 */
package com.bytedance.ugame.channel

import com.bytedance.ralrino.module.drawer.DrawerService
import com.bytedance.ugame.module.drawer.api.IDrawerService
import com.ralrino.ServiceProvider

internal class DrawerServiceProvider<T> : ServiceProvider<IDrawerService> {

    companion object {
        val instance = DrawerServiceProvider<IDrawerService>()
    }

    override fun get(): IDrawerService = createDrawerService()

    fun createDrawerService(): IDrawerService {
        return DrawerService()
    }
}
