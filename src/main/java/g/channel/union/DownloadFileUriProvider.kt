package g.channel.union

import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import com.bytedance.ugame.module.download.api.DownloadConfig
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider
import java.io.File

/**
 * @Description: 文件Uri提供器，7.0+的设备上通过FileProvider生成Uri，其余设备使用file://的Uri
 */
internal class DownloadFileUriProvider(private val config: DownloadConfig) : IDownloadFileUriProvider {

    override fun getUriForFile(authority: String?, currentPath: String): Uri {
        return if (Build.VERSION.SDK_INT < 24) {
            Uri.parse("file://$currentPath")
        } else {
            // On these devices the authority must be non-null, because !! throws on null.
            FileProvider.getUriForFile(config.context, authority!!, File(currentPath))
        }
    }
}
