/*
 * Helpers shared by the download classes: finding and creating the default download directory,
 * resolving a caller's path against it, looking up downloader ids, converting downloader info to
 * DownloadData and reporting download outcomes to monitoring. resolveFilePath returns an empty
 * string rather than null when no path can be found, and callers test for that.
 */
package g.channel.union

import android.content.Context
import com.bytedance.ugame.module.download.api.DownloadData
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.model.DownloadInfo
import org.json.JSONObject
import timber.log.Timber

/**
 * @Description: 下载工具类
 */
object DownloadUtils {

    fun getDownloadDir(ctx: Context): String? {
        // getExternalFilesDir returns null when external storage is unavailable, and this method
        // then returns null.
        val dir = ctx.getExternalFilesDir("download")
        if (dir != null) {
            if (!dir.exists()) {
                try {
                    // A failed mkdir does not stop the method; the path is returned even if the
                    // directory was not created.
                    dir.mkdir()
                } catch (e: Exception) {
                    Timber.tag("Download_Module").e(e)
                }
            }
            return dir.absolutePath
        }
        return null
    }

    fun getDownloadId2(ctx: Context, url:String, path: String): Int {
        return Downloader.getInstance(ctx).getDownloadId(url, path)
    }

    fun resolveFilePath(context: Context?, filePath: String?): String {
        if (context == null) return ""
        // A non-empty path is used as given, without checks; only an empty one falls back to the
        // default directory.
        val path = if (filePath.isNullOrEmpty()) {
            val defaultPath = getDownloadDir(context)
            if (defaultPath.isNullOrEmpty()) return ""
            defaultPath
        } else filePath
        return path
    }

    /**
     * Only the status is remapped; the urls, name and byte counts are copied over. Example: a
     * downloader status of -3 becomes 2 and 3 becomes 0, 7 stays 7, and unlisted values such as 1
     * pass through unchanged.
     */
    fun toDownloadData(downloadInfo: DownloadInfo): DownloadData {
        // 将下载器的状态码映射为 DownloadData 使用的状态码
        val status =  when (downloadInfo.status) {
            -4 -> 5
            -3 -> 2
            -2 -> 4
            -1 -> 3
            3 -> 0
            4 -> 1
            5 -> 6
            7 -> 7
            else -> downloadInfo.status
        }

        return DownloadData(
            downloadInfo.connectionUrl, downloadInfo.backUpUrl,
            status, downloadInfo.name, downloadInfo.curBytes, downloadInfo.totalBytes
        )
    }

    /**
     * 上报下载状态
     *
     * status 0 成功 1 失败
     * 失败时附带 error_code, error_msg
     */
    fun reportDownloadStatus(
        status: Int,
        url: String,
        error_code: Int? = null,
        error_msg: String? = null
    ) {
        val category = JSONObject().put("status", status)
        val metric = JSONObject()
        metric.put("url", url)
        metric.put("sdk_open_id", GameSdkConfig.getUniqueId())
        // error_code and error_msg are added only for status 1, so success reports carry just url
        // and sdk_open_id.
        if (status == 1) {
            metric.put("error_code", error_code)
            metric.put("error_msg", error_msg)
        }
        // The metric object is nested under an "extra" key and sent as the event's last argument,
        // with null as the third.
        val extra = JSONObject().put("extra", metric)
        SdkMonitorManager.monitorEvent("gsdk_download_status_all", category, null, extra)
    }

}
