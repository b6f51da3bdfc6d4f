/*
 * Turns the downloader's callbacks for one task into calls on an IDownloadListener, writing
 * status, progress, url, path and error details into one DownloadResult that is reused and passed
 * out on every callback. Start, progress, success and failure all reach the listener through
 * onStartDownload, so the listener tells them apart by result.status and progress; pause and
 * cancel use their own methods. Cancel, success and failure each lower DownloadTaskManager's
 * active task count, which startDownload raised, and success and failure are also reported to
 * monitoring through DownloadUtils.
 */
package g.channel.union

import com.bytedance.ugame.module.download.api.DownloadResult
import com.bytedance.ugame.module.download.api.IDownloadListener
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo

/**
 * @Description: 下载监听适配器，将下载器的AbsDownloadListener回调适配到下载监听器IDownloadListener
 */
class DownloadListenerAdapter(
    private val result: DownloadResult,
    private val listener: IDownloadListener?
) : AbsDownloadListener() {

    override fun onStart(downloadInfo: DownloadInfo) {
        super.onStart(downloadInfo)
        result.status = DownloadStatus.STATUS_DOWNLOADING
        result.currentUrl = downloadInfo.connectionUrl
        result.filePath = downloadInfo.savePath
        // Clears any message left from an earlier failure, because the same result object is
        // reused across callbacks.
        result.errorMsg = null
        listener?.onStartDownload(result)
    }

    /**
     * Progress goes out through onStartDownload with status unchanged, on a 0–100 scale. Example:
     * 512 of 2048 bytes gives 25.0. A totalBytes of 0 gives 0.
     */
    override fun onProgress(downloadInfo: DownloadInfo) {
        super.onProgress(downloadInfo)
        val curBytes = downloadInfo.curBytes.toDouble()
        val totalBytes = downloadInfo.totalBytes.toDouble()
        val progress = if (totalBytes > 0) ((curBytes * 1.0 / totalBytes) * 1.0 * 100).toFloat() else 0f
        result.progress = progress
        listener?.onStartDownload(result)
    }

    override fun onPause(downloadInfo: DownloadInfo?) {
        super.onPause(downloadInfo)
        result.status = 4
        listener?.onPauseDownload(result)
    }

    override fun onCanceled(downloadInfo: DownloadInfo?) {
        super.onCanceled(downloadInfo)
        // The guard stops the shared count from going below zero.
        if (DownloadTaskManager.getActiveTaskCount() > 0) {
            DownloadTaskManager.setActiveTaskCount(DownloadTaskManager.getActiveTaskCount() -1)
        }
        result.status = DownloadStatus.STATUS_DELETED
        listener?.onDeleteDownload(result)
    }

    override fun onSuccessed(downloadInfo: DownloadInfo) {
        super.onSuccessed(downloadInfo)
        if (DownloadTaskManager.getActiveTaskCount() > 0) {
            DownloadTaskManager.setActiveTaskCount(DownloadTaskManager.getActiveTaskCount() - 1)
        }
        // Success is also delivered through onStartDownload, with STATUS_FINISHED and progress 100.
        result.status = DownloadStatus.STATUS_FINISHED
        result.progress = 100f
        listener?.onStartDownload(result)

        // Reported after the listener is told; 0 is the success status for reportDownloadStatus.
        DownloadUtils.reportDownloadStatus(0, downloadInfo.connectionUrl)
    }

    override fun onFailed(downloadInfo: DownloadInfo, downloadException: BaseException) {
        super.onFailed(downloadInfo, downloadException)
        if (DownloadTaskManager.getActiveTaskCount() > 0) {
            DownloadTaskManager.setActiveTaskCount(DownloadTaskManager.getActiveTaskCount() - 1)
        }
        // Monitoring gets the downloader's own code and message before the result is changed.
        DownloadUtils.reportDownloadStatus(1, downloadInfo.connectionUrl,
        downloadException.errorCode, downloadException.errorMessage)
        result.status = DownloadStatus.STATUS_FAILED
        result.progress = 0f
        result.errorCode = downloadException.errorCode
        // Example: errorCode 5 with message m gives "ErrorCode:5--ErrorMsg:m".
        result.errorMsg = "ErrorCode:${downloadException.errorCode}--ErrorMsg:${downloadException.errorMessage}"

        // For error code 1006 the status is replaced by 7; in both branches the listener then gets
        // onStartDownload.
        if (downloadException.errorCode == 1006) {
            result.status = 7
            listener?.onStartDownload(result)
        } else listener?.onStartDownload(result)

    }
}
