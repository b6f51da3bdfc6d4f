/*
 * Adapts IDownloadService onto DownloadTaskManager by keeping per-url state between a start and
 * the later calls for that url. init prepares the download manager and file-provider authority
 * from the app context. The task limit sits in one AtomicInteger that is handed to every start.
 * Pause, resume, delete and query do nothing, or return null, until some start has stored a
 * context.
 */
package com.bytedance.ugame.module.download

import android.content.Context

import com.bytedance.ugame.module.download.api.DownloadConfig
import com.bytedance.ugame.module.download.api.DownloadData
import com.bytedance.ugame.module.download.api.IDownloadController
import com.bytedance.ugame.module.download.api.IDownloadControllerListener
import com.bytedance.ugame.module.download.api.IDownloadListener
import com.bytedance.ugame.module.download.api.IDownloadService
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ss.android.socialbase.appdownloader.AppDownloader

import g.channel.union.DownloadControllerImpl
import g.channel.union.DownloadManagerHolder
import g.channel.union.DownloadTaskManager

import java.util.concurrent.atomic.AtomicInteger

class DownloadService : IDownloadService {

    /**
     * Defaults to 5. The same object goes to each startDownload, so a later set changes the value
     * that any holder of it reads.
     */
    private val mMaxTaskCount: AtomicInteger
            by lazy { AtomicInteger(5) }

    private var mContext: Context? = null
    /**
     * Keyed by url; restarting a url overwrites its entries, and a url never started looks up as
     * null.
     */
    private val mFilePaths = HashMap<String, String?>()
    private val mCallbacks = HashMap<String, IDownloadListener?>()

    override fun init() {
        DownloadManagerHolder.init(SdkCoreData.appContext)
        // 设置FileProviderAuthorities
        AppDownloader.getInstance().setFileProviderAuthority("${SdkCoreData.appContext.packageName}.fileprovider")
    }

    override fun startDownload(configInfo: DownloadConfig, callback: IDownloadListener?) {
        // Only the latest start's context is kept. Pause, resume, delete and query take the path
        // and callback that the url was started with.
        mContext = configInfo.context
        mFilePaths[configInfo.url] = configInfo.filePath
        mCallbacks[configInfo.url] = callback
        DownloadTaskManager.startDownload(configInfo.context, mMaxTaskCount, configInfo, callback)
    }

    override fun pauseDownload(url: String) {
        // With no earlier start there is no context, so the call silently does nothing.
        val context = mContext ?: return
        DownloadTaskManager.pauseDownload(context, url, mFilePaths[url], mCallbacks[url])
    }

    override fun resumeDownload(url: String) {
        val context = mContext ?: return
        DownloadTaskManager.resumeDownload(context, url, mFilePaths[url], mCallbacks[url])
    }

    override fun deleteDownload(url: String) {
        val context = mContext ?: return
        DownloadTaskManager.deleteDownload(context, url, mFilePaths[url], mCallbacks[url])
    }

    override fun queryDownloadInfo(url: String): DownloadData? {
        val context = mContext ?: return null
        return DownloadTaskManager.queryDownload(context, url, mFilePaths[url])
    }

    /**
     * Any value is stored as given, including zero or negative, and the result is always true.
     */
    override fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean {
        mMaxTaskCount.set(maxTaskCount)
        return true
    }

    override fun getDownlodingTaskCountMax(): Int {
        return mMaxTaskCount.get()
    }

    /**
     * Each call returns a new controller; the service keeps no reference to it.
     */
    override fun newDownloadPageController(listener: IDownloadControllerListener, pageName: String): IDownloadController {
        return DownloadControllerImpl(listener, pageName)
    }

}
