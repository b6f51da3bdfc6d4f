/*
 * Single update controller. It checks the server for an update, drives the update-package
 * download, and publishes progress as LiveData. checkUpdate sends the app's package name and
 * version code, and UpdateCheckObserver stores the returned download URL. The start, pause, resume
 * and restart calls all use that stored URL and do nothing until a check has supplied one.
 * Download callbacks arrive back here as the listener and are mapped to UpdateState values and
 * analytics events. installUpdate relies on the id saved when the download started.
 */
package g.channel.union

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.network.IRetrofitService
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.DownloadConfig
import com.bytedance.ugame.module.download.api.DownloadResult
import com.bytedance.ugame.module.download.api.IDownloadListener
import com.bytedance.ugame.module.download.api.UpdateState
import com.bytedance.ralrino.module.download.update.UpdateApi
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ss.android.socialbase.appdownloader.AppDownloader
import g.channel.union.DownloadConstants.Companion.MAX_CONCURRENT_TASKS
import g.channel.union.DownloadConstants.Companion.PROGRESS_MIN
import g.channel.union.DownloadStatus.Companion.STATUS_DOWNLOADING
import g.channel.union.DownloadStatus.Companion.STATUS_FAILED
import g.channel.union.DownloadStatus.Companion.STATUS_FINISHED
import java.util.concurrent.atomic.AtomicInteger

internal object UpdateManager : IDownloadListener {
    /**
     * Built once, on first access to the object, from the shared retrofit service pointed at the
     * SDK server.
     */
    private val updateApi: UpdateApi = ServiceManager.get().getService(IRetrofitService::class.java).getRetrofit(ChannelConstants.GSDK_SERVER_URL)
        .create(UpdateApi::class.java)

    /**
     * Set by checkUpdate and cleared by UpdateCheckObserver when a response arrives. While it is
     * true, further checks return at once.
     */
    @Volatile
    private var isChecking = false

    /**
     * Stays null until a check returns a body code of 0 with data. While it is null,
     * getUpdateState starts a check and the download methods do nothing.
     */
    private var updateInfo: UpdateResponse.UpdateData? = null

    /**
     * Zero means no download has been started, and installUpdate treats that as nothing to
     * install.
     */
    private var downloadId: Int = 0

    private val updateState: MutableLiveData<UpdateState> = MutableLiveData()

    /**
     * The state starts as latest. The observer moves it to available only from latest, so a later
     * check cannot overwrite downloading or finished.
     */
    init {
        updateState.postValue(UpdateState.latest())
    }

    fun checkUpdate() {
        if (isChecking) return
        isChecking = true
        UpdateEventReporter.checkVersionChange()
        val packageName = SdkCoreData.appContext.packageName
        val versionCode = SdkCoreData.appContext.packageManager.getPackageInfo(packageName, 0).versionCode
        // observeForever must run on the main thread, so checkUpdate, and getUpdateState when it
        // triggers a check, must be called there.
        updateApi.checkUpdate(packageName, versionCode).observeForever(UpdateCheckObserver)
    }

    /**
     * Always returns the same LiveData. If no update data is known yet, it also starts a check,
     * and isChecking keeps overlapping calls from requesting again.
     */
    fun getUpdateState(): LiveData<UpdateState> {
        if (updateInfo == null) {
            checkUpdate()
        }
        return updateState
    }

    fun startDownloadUpdate() {
        val downloadUrl = updateInfo?.downloadUrl
        if (!downloadUrl.isNullOrBlank()) {
            // The package is written to the app's internal files directory with the APK MIME type.
            // Pause, resume and restart pass that same directory.
            val config = DownloadConfig.Builder(SdkCoreData.appContext, downloadUrl)
                .setFilePath(SdkCoreData.appContext.filesDir.toString())
                .setMimeType("application/vnd.android.package-archive")
                .build()
            // Each call passes a fresh AtomicInteger set to MAX_CONCURRENT_TASKS. The returned id
            // is kept for installUpdate, and the start event is reported after the task is handed
            // off.
            downloadId = DownloadTaskManager.startDownload(SdkCoreData.appContext, AtomicInteger(MAX_CONCURRENT_TASKS), config, this)
            UpdateEventReporter.reportUpdateStart()
        }
    }

    fun pauseDownloadUpdate() {
        val downloadUrl = updateInfo?.downloadUrl
        if (!downloadUrl.isNullOrBlank()) {
            // The task is addressed by URL and directory, so both must match those used in
            // startDownloadUpdate.
            DownloadTaskManager.pauseDownload(SdkCoreData.appContext, downloadUrl, SdkCoreData.appContext.filesDir.toString(), this)
        }
    }

    fun resumeDownloadUpdate() {
        val downloadUrl = updateInfo?.downloadUrl
        if (!downloadUrl.isNullOrBlank()) {
            DownloadTaskManager.resumeDownload(SdkCoreData.appContext, downloadUrl, SdkCoreData.appContext.filesDir.toString(), this)
        }
    }

    fun restartDownloadUpdate() {
        val downloadUrl = updateInfo?.downloadUrl
        if (!downloadUrl.isNullOrBlank()) {
            DownloadTaskManager.restartDownload(SdkCoreData.appContext, downloadUrl, SdkCoreData.appContext.filesDir.toString(), this)
        }
    }

    fun installUpdate() {
        if (downloadId != 0) {
            // Hands the stored download id to the installer.
            AppDownloader.startInstall(SdkCoreData.appContext, downloadId)
        }
    }

    override fun onStartDownload(result: DownloadResult) {
        // Finished also reports success and saves the version info used for install detection.
        // Downloading and failed carry the progress, which defaults to 0 when missing. Any other
        // status leaves the state unchanged.
        when (result.status) {
            STATUS_FINISHED -> {
                updateState.postValue(UpdateState.finished())
                UpdateEventReporter.reportDownloadSuccess()
                UpdateEventReporter.saveVersionInfo()
            }
            STATUS_DOWNLOADING -> updateState.postValue(UpdateState.downloading(result.progress ?: PROGRESS_MIN))
            STATUS_FAILED -> {
                updateState.postValue(UpdateState.failed(result.progress ?: PROGRESS_MIN))
                UpdateEventReporter.reportDownloadFailure(result.errorCode, result.errorMsg ?: "")
            }
        }
    }

    override fun onPauseDownload(result: DownloadResult) {
        // Publishes the paused state with the last reported progress, or 0 if there is none.
        updateState.postValue(UpdateState.paused(result.progress ?: PROGRESS_MIN))
    }

    /**
     * Resume and delete results do not change the published state.
     */
    override fun onResumeDownload(result: DownloadResult) {
    }

    override fun onDeleteDownload(result: DownloadResult) {
    }

    /**
     * Handles every response of the check LiveData. It clears isChecking first, so any outcome,
     * including a failure or a null response, allows a new check. It stores the data only when the
     * body code is 0. A non-blank URL then moves the state from latest to available. In any other
     * state, only updateInfo changes.
     */
    private object UpdateCheckObserver : Observer<ApiResponse<UpdateResponse>> {
        override fun onChanged(response: ApiResponse<UpdateResponse>?) {
            isChecking = false
            if (response != null && response.isSuccessful() && response.body != null) {
                if (response.body?.code == 0) {
                    val updateData = response.body?.data
                    if (updateData != null) {
                        updateInfo = updateData
                        if (!updateData.downloadUrl.isNullOrBlank()) {
                            if (updateState.value?.state == UpdateState.STATE_LATEST) {
                                updateState.postValue(UpdateState.available())
                            }
                        }
                    }
                }
            }
        }
    }
}
