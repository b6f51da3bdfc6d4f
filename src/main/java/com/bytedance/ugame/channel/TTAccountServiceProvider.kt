/*
 * Supplies the ITTAccountService that RealChannel's getUserType and getUserId read through
 * ServiceManager; the shared companion instance is bound in init, and each get() builds a new
 * TTAccountService.
 */
package com.bytedance.ugame.channel

import com.bytedance.ugame.sdk.module.account.TTAccountService
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.ralrino.ServiceProvider

internal class TTAccountServiceProvider<T> : ServiceProvider<ITTAccountService> {

    companion object {
        val instance = TTAccountServiceProvider<ITTAccountService>()
    }

    override fun get(): ITTAccountService = createTTAccountService()

    fun createTTAccountService(): ITTAccountService {
        return TTAccountService()
    }
}
