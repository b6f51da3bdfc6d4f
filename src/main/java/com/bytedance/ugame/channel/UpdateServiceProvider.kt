/*
 * Supplies IUpdateService, whose checkUpdate RealChannel calls during main-process init; each
 * get() on the shared companion instance returns a new UpdateServiceImpl.
 */
package com.bytedance.ugame.channel

import com.bytedance.ugame.module.download.api.IUpdateService
import com.ralrino.ServiceProvider

import g.channel.union.UpdateServiceImpl

internal class UpdateServiceProvider<T> : ServiceProvider<IUpdateService> {

    companion object {
        val instance = UpdateServiceProvider<IUpdateService>()
    }

    override fun get(): IUpdateService = createUpdateService()

    fun createUpdateService(): IUpdateService {
        return UpdateServiceImpl()
    }
}
