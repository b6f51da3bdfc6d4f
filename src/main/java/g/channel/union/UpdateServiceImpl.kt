/*
 * Implements the public update service by forwarding each call unchanged to the UpdateManager
 * singleton. Every instance therefore shares one check flag, one state LiveData and one download
 * id.
 */
package g.channel.union

import android.arch.lifecycle.LiveData
import com.bytedance.ugame.module.download.api.IUpdateService
import com.bytedance.ugame.module.download.api.UpdateState

class UpdateServiceImpl : IUpdateService {
    override fun checkUpdate() {
        UpdateManager.checkUpdate()
    }

    /**
     * Returns the shared LiveData. Calling it before a check has stored update data also starts a
     * check.
     */
    override fun getUpdateState(): LiveData<UpdateState> {
        return UpdateManager.getUpdateState()
    }

    override fun startDownloadUpdate() {
        UpdateManager.startDownloadUpdate()
    }

    override fun pauseDownloadUpdate() {
        UpdateManager.pauseDownloadUpdate()
    }

    override fun resumeDownloadUpdate() {
        UpdateManager.resumeDownloadUpdate()
    }

    override fun restartDownloadUpdate() {
        UpdateManager.restartDownloadUpdate()
    }

    override fun installUpdate() {
        UpdateManager.installUpdate()
    }

}
