package com.bytedance.ugame.module.download.api

/**
 * 下载回调
 */
interface IDownloadListener {
    // 开始下载
    fun onStartDownload(result: DownloadResult)

    // 暂停下载
    fun onPauseDownload(result: DownloadResult)

    // 继续下载
    fun onResumeDownload(result: DownloadResult)

    // 删除下载
    fun onDeleteDownload(result: DownloadResult)
}
