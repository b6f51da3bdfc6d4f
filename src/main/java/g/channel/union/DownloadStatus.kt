/*
 * Integer status codes for a download task. UpdateManager.onStartDownload compares a result's
 * status against finished, failed and downloading, and ignores every other value.
 */
package g.channel.union

interface DownloadStatus {
    companion object {
        const val STATUS_FINISHED = 0 // 下载完成
        const val STATUS_FAILED = 1 // 下载失败
        const val STATUS_DOWNLOADING = 2 // 下载中
        const val STATUS_PAUSED = 3
        const val STATUS_WAITING = 4
        const val STATUS_DELETED = 5
        const val STATUS_RESUMED = 6
        const val STATUS_CANCELED = 7
    }
}
