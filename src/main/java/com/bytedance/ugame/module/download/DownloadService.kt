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
     * The same instance is passed to every startDownload call. The limit starts at 5.
     */
    private val mMaxTaskCount: AtomicInteger
            by lazy { AtomicInteger(5) }

    private var mContext: Context? = null
    private var mFilePath: String? = null
    private var mCallback: IDownloadListener? = null

    override fun init() {
        DownloadManagerHolder.init(SdkCoreData.appContext)
        // 设置FileProviderAuthorities
        AppDownloader.getInstance().setFileProviderAuthority("${SdkCoreData.appContext.packageName}.fileprovider")
    }

    override fun startDownload(configInfo: DownloadConfig, callback: IDownloadListener?) {
        // Only the latest start's context, path and callback are kept. Pause, resume, delete and
        // query reuse them for any url.
        mContext = configInfo.context
        mFilePath = configInfo.filePath
        mCallback = callback
        DownloadTaskManager.startDownload(configInfo.context, mMaxTaskCount, configInfo, callback)
    }

    override fun pauseDownload(url: String) {
        // Before any startDownload there is no context, so this does nothing.
        val context = mContext ?: return
        DownloadTaskManager.pauseDownload(context, url, mFilePath, mCallback)
    }

    override fun resumeDownload(url: String) {
        val context = mContext ?: return
        DownloadTaskManager.resumeDownload(context, url, mFilePath, mCallback)
    }

    override fun deleteDownload(url: String) {
        val context = mContext ?: return
        DownloadTaskManager.deleteDownload(context, url, mFilePath, mCallback)
    }

    override fun queryDownloadInfo(url: String): DownloadData? {
        // This is null until startDownload has run at least once.
        val context = mContext ?: return null
        return DownloadTaskManager.queryDownload(context, url, mFilePath)
    }

    override fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean {
        // Any value is stored unchecked, including zero or negative. This always returns true.
        mMaxTaskCount.set(maxTaskCount)
        return true
    }

    override fun getDownlodingTaskCountMax(): Int {
        return mMaxTaskCount.get()
    }

    override fun newDownloadPageController(listener: IDownloadControllerListener, pageName: String): IDownloadController {
        return DownloadControllerImpl(listener, pageName)
    }

}
