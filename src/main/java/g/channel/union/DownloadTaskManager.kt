/*
 * Drives downloads through the socialbase downloader. startDownload checks the save path, skips a
 * task that is already running and enforces a task limit before it builds and queues a
 * single-chunk task. Pause, resume, restart, delete and query find the task by the id the
 * downloader gives for a url and path. The path comes from the caller or, when empty, from the
 * default download directory in DownloadUtils. sDownloadTaskCount is shared state: startDownload
 * raises it and DownloadListenerAdapter lowers it on cancel, success or failure. Most outcomes
 * reach the caller through IDownloadListener callbacks, and startDownload also returns the task id
 * or 0.
 */
package g.channel.union

import android.content.Context
import com.bytedance.ugame.module.download.api.DownloadConfig
import com.bytedance.ugame.module.download.api.DownloadData
import com.bytedance.ugame.module.download.api.DownloadResult
import com.bytedance.ugame.module.download.api.IDownloadListener
import com.bytedance.ralrino.module.download.settings.IDownloadSettings
import com.bytedance.news.common.settings.SettingsManager
import com.ss.android.socialbase.appdownloader.AppDownloader
import com.ss.android.socialbase.appdownloader.AppTaskBuilder
import com.ss.android.socialbase.downloader.downloader.Downloader
import java.util.concurrent.atomic.AtomicInteger

/**
 * @Description: 下载单例类，程序中的核心业务逻辑，所有的下载、暂停、删除等操作，都由这个单例类处理
 */
object DownloadTaskManager {

    /**
     * Number of tasks started here and not yet cancelled, finished or failed; startDownload
     * compares it against the caller's maximum.
     */
    private var sDownloadTaskCount = 0

    /**
     * DownloadListenerAdapter calls this to lower the count after a task ends; the value is stored
     * as given.
     */
    fun setActiveTaskCount(num: Int) {
        sDownloadTaskCount = num
    }

    fun getActiveTaskCount(): Int {
        return sDownloadTaskCount
    }

    /**
     * @param ctx                       context
     * @param maxDownloadTaskCount      最大任务数
     * @param downloadConfig            配置信息
     * @param listener                  监听回调
     */
    fun startDownload(ctx: Context, maxDownloadTaskCount: AtomicInteger, downloadConfig: DownloadConfig, listener: IDownloadListener?): Int {
        // One result object serves the early-exit reports and, through DownloadListenerAdapter,
        // every later callback of the new task.
        val downloadResult = DownloadResult()
        // An empty configured path falls back to the app's external download directory, which is
        // null when external storage is unavailable.
        val filePath =
            if (downloadConfig.filePath.isNullOrEmpty()) DownloadUtils.getDownloadDir(downloadConfig.context)
            else downloadConfig.filePath
        if (filePath.isNullOrEmpty()) {
            downloadResult.status = DownloadStatus.STATUS_FAILED
            downloadResult.progress = 0f
            downloadResult.currentUrl = downloadConfig.url
            downloadResult.errorMsg = "无法获取存储路径"
            listener?.onStartDownload(downloadResult)
            // Each rejected start returns 0; a queued task returns the downloader's id instead.
            return 0
        }
        val downloader = Downloader.getInstance(downloadConfig.context)
        val existInfo = downloader.getDownloadInfo(downloadConfig.url, filePath)
        // A task already downloading for the same url and path is reported as running
        // (STATUS_DOWNLOADING) with its progress instead of being added again. Example: 30 of 120
        // bytes gives 25.0. If totalBytes is 0, the progress is 0.
        if (existInfo != null && existInfo.isDownloadingStatus) {
            val curBytes = existInfo.curBytes.toDouble()
            val totalBytes = existInfo.totalBytes.toDouble()
            downloadResult.status = DownloadStatus.STATUS_DOWNLOADING
            downloadResult.progress =
                if (totalBytes > 0) (((curBytes * 1.0) / totalBytes) * 1.0 * 100).toFloat() else 0f
            downloadResult.currentUrl = existInfo.connectionUrl
            downloadResult.errorMsg = "下载任务已存在"
            listener?.onStartDownload(downloadResult)
            return 0
        }

        // Example: with a maximum of 3 and three counted tasks, a fourth call is rejected here and
        // the count stays at 3.
        if (sDownloadTaskCount >= maxDownloadTaskCount.get()) {
            downloadResult.status = DownloadStatus.STATUS_FAILED
            downloadResult.progress = 0f
            downloadResult.currentUrl = downloadConfig.url
            downloadResult.errorMsg = "超过最大下载任务数量"
            listener?.onStartDownload(downloadResult)
            return 0
        }

        // The count is raised before the task is queued; the adapter's cancel, success and failure
        // callbacks lower it again.
        sDownloadTaskCount++
        val builder = AppTaskBuilder(downloadConfig.context, downloadConfig.url)
        // Each task is downloaded as one chunk, whatever the file length.
        builder.chunkStrategy(SingleChunkCountCalculator)
        builder.fileUriProvider(DownloadFileUriProvider(downloadConfig))
        // Optional fields go to the builder only when they are present, so empty values are never
        // passed on.
        if (!downloadConfig.urlList.isNullOrEmpty()) builder.backUpUrls(downloadConfig.urlList!!.asList())
        if (!downloadConfig.fileName.isNullOrEmpty()) builder.name(downloadConfig.fileName!!)
        builder.savePath(filePath)
        if (!downloadConfig.md5Value.isNullOrEmpty()) builder.md5(downloadConfig.md5Value!!)
        if (!downloadConfig.mimeType.isNullOrBlank()) builder.mimeType(downloadConfig.mimeType)
        builder.minProgressTimeMsInterval(1000)
        builder.retryCount(3)
        // The adapter receives this task's callbacks and updates downloadResult and the shared
        // count before calling listener.
        builder.mainThreadListener(DownloadListenerAdapter(downloadResult, listener))
        val downloadSettings =
            SettingsManager.obtain(IDownloadSettings::class.java).downloadConfig
        // Remote download settings are applied only when both the config and its JSON are present.
        if (downloadSettings != null) {
            val settingsJson = downloadSettings.getSettingsJson()
            if (settingsJson != null) {
                builder.downloadSetting(settingsJson)
            }
        }

        val id = AppDownloader.getInstance().addDownloadTask(builder)
        // ctx is used here, while the builder and the existing-task lookup used
        // downloadConfig.context.
        Downloader.getInstance(ctx).forceDownloadIngoreRecommendSize(id)
        return id
    }

    /**
     * @param ctx       context
     * @param url       下载文件地址
     * @param filePath  文件存储路径
     * @param listener  监听回调
     */
    fun pauseDownload(
        ctx: Context,
        url: String,
        filePath: String?,
        listener: IDownloadListener?
    ) {
        // An empty path means no context or no storage, and the listener then gets STATUS_FAILED.
        // On success nothing is sent here; onPauseDownload comes from
        // DownloadListenerAdapter.onPause.
        val path = DownloadUtils.resolveFilePath(ctx, filePath)
        if (path.isEmpty()) {
            val downloadResult = DownloadResult()
            downloadResult.status = DownloadStatus.STATUS_FAILED
            listener?.onPauseDownload(downloadResult)
            return
        }
        // The id comes from the url and the resolved path, so callers must pass the same pair as
        // at start; an empty path resolves to the same default directory.
        val downloadId = DownloadUtils.getDownloadId2(ctx, url, path)
        Downloader.getInstance(ctx).pause(downloadId)
    }

    /**
     * @param ctx       context
     * @param url       下载文件地址
     * @param filePath  文件存储路径
     * @param listener  监听回调
     */
    fun resumeDownload(
        ctx: Context,
        url: String,
        filePath: String?,
        listener: IDownloadListener?
    ) {
        val path = DownloadUtils.resolveFilePath(ctx, filePath)
        val downloadResult = DownloadResult()
        // Status 3 goes out with both failure messages below; a successful resume sends nothing
        // here.
        downloadResult.status = 3
        if (path.isEmpty()) {
            downloadResult.errorMsg = "无法获取存储路径"
            listener?.onResumeDownload(downloadResult)
            return
        }
        val downloadId = DownloadUtils.getDownloadId2(ctx, url, path)
        // canResume is checked first, so a task that can't be resumed gets a message instead of a
        // resume call.
        if (!Downloader.getInstance(ctx).canResume(downloadId)) {
            downloadResult.errorMsg = "无可恢复的下载任务"
            listener?.onResumeDownload(downloadResult)
            return
        }
        Downloader.getInstance(ctx).resume(downloadId)
    }

    /**
     * @param ctx       context
     * @param url       下载文件地址
     * @param filePath  文件存储路径
     * @param listener  监听回调
     */
    fun restartDownload(
        ctx: Context,
        url: String,
        filePath: String?,
        listener: IDownloadListener?
    ) {
        val path = DownloadUtils.resolveFilePath(ctx, filePath)
        if (path.isEmpty()) {
            val downloadResult = DownloadResult()
            downloadResult.status = DownloadStatus.STATUS_FAILED
            listener?.onPauseDownload(downloadResult)
            return
        }
        val downloadId = DownloadUtils.getDownloadId2(ctx, url, path)
        // On success nothing is sent to listener here.
        Downloader.getInstance(ctx).restart(downloadId)
    }

    /**
     * @param ctx       context
     * @param url       下载文件地址
     * @param filePath  文件存储路径
     * @param listener  监听回调
     */
    fun deleteDownload(
        ctx: Context,
        url: String,
        filePath: String?,
        listener: IDownloadListener?
    ) {
        // Status starts at 6. The listener hears only when the status read after cancel is -3
        // (sent as STATUS_DELETED) or 0 (kept at 6 with a message). Any other status sends
        // nothing here.
        val downloadResult = DownloadResult()
        downloadResult.status = 6

        val path = DownloadUtils.resolveFilePath(ctx, filePath)
        // An unresolved path also reaches the listener, with status 6 and a message.
        if (path.isEmpty()) {
            downloadResult.errorMsg = "文件路径未找到！"
            listener?.onDeleteDownload(downloadResult)
            return
        }
        val downloadId = DownloadUtils.getDownloadId2(ctx, url, path)
        Downloader.getInstance(ctx).cancel(downloadId)
        if (Downloader.getInstance(ctx).getStatus(downloadId) == -3) {
            downloadResult.status = DownloadStatus.STATUS_DELETED
            listener?.onDeleteDownload(downloadResult)
        } else if (Downloader.getInstance(ctx).getStatus(downloadId) == 0) {
            downloadResult.errorMsg = "任务已删除"
            listener?.onDeleteDownload(downloadResult)
        }
    }

    /**
     * @param ctx       context
     * @param url       下载文件地址
     * @param filePath  文件存储路径
     */
    fun queryDownload(
        ctx: Context,
        url: String,
        filePath: String?
    ): DownloadData? {
        val path = DownloadUtils.resolveFilePath(ctx, filePath)
        if (path.isEmpty()) {
            return null
        }
        val downloadId = DownloadUtils.getDownloadId2(ctx, url, path)
        val downloadInfo = Downloader.getInstance(ctx).getDownloadInfo(downloadId)
        return if (downloadInfo != null) {
            DownloadUtils.toDownloadData(downloadInfo)
        } else null
    }

}
