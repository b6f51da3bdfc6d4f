/*
 * Supplies IDownloadService to the service registry: RealChannel binds the shared companion
 * instance, and each get() call builds a fresh DownloadService rather than reusing one.
 */
package com.bytedance.ugame.channel

import com.bytedance.ugame.module.download.DownloadService
import com.bytedance.ugame.module.download.api.IDownloadService
import com.ralrino.ServiceProvider

internal class DownloadServiceProvider<T> : ServiceProvider<IDownloadService> {

    companion object {
        val instance = DownloadServiceProvider<IDownloadService>()
    }

    override fun get(): IDownloadService = createDownloadService()

    fun createDownloadService(): IDownloadService {
        return DownloadService()
    }
}
