package com.bytedance.ugame.module.download.api

import com.bytedance.ugame.framework.module.spi.IService

/**
 * 下载模块
 */
interface IDownloadService : IService {

    /**
     * This takes no context. The shown implementation uses the SDK app context.
     */
    fun init()

    /**
     * 开始下载
     * @param configInfo  下载任务信息
     * @param callback 下载任务回调
     */
    fun startDownload(configInfo: DownloadConfig, callback: IDownloadListener? = null)

    /**
     * 暂停下载
     * @param url
     */
    fun pauseDownload(url: String)

    /**
     * 恢复下载
     * @param url
     */
    fun resumeDownload(url: String)

    /**
     * 删除下载
     * @param url
     */
    fun deleteDownload(url: String)

    /**
     * 查询下载任务信息
     */
    fun queryDownloadInfo(url: String): DownloadData?

    fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean

    /**
     * This pairs with setDownlodingTaskCountMax; the shown implementation starts at 5.
     */
    fun getDownlodingTaskCountMax(): Int

    /**
     * 控制页面下载状态
     * @param listener 回调信息
     * @return 下载控制类
     */
    fun newDownloadPageController(listener: IDownloadControllerListener, pageName: String): IDownloadController
}
