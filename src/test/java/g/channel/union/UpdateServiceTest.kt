package g.channel.union

import android.content.Intent
import android.os.Looper
import com.bytedance.ugame.core.SdkEngine
import com.bytedance.ugame.module.download.DownloadService
import com.bytedance.ugame.module.download.api.UpdateState
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateServiceTest {
    private val server = BackendServer()

    @After
    fun tearDown() = server.stop()

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    @Test
    fun checkFindsNoUpdateThenANewerOneDownloadsAndInstalls() {
        val app = RuntimeEnvironment.getApplication()
        server.start(0)
        SdkEngine.getInstance().init(app, SdkConfig())
        SdkCoreData.getInstance().setServerUrl(server.baseUrl())
        val apk = ByteArray(20_000) { it.toByte() }
        val states = mutableListOf<Int>()
        val updates = UpdateServiceImpl()
        // as RealChannel.init does: the update check, then the download service
        updates.checkUpdate()
        DownloadService().init()
        updates.getUpdateState().observeForever { states += it!!.state }
        // no newer package: the answer leaves the state at latest
        val answered = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > answered }
        assertEquals(listOf(UpdateState.STATE_LATEST), states)

        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        server.publishUpdate(app.packageName, versionCode + 1, apk)
        updates.checkUpdate()
        waitFor { UpdateState.STATE_AVAILABLE in states }
        updates.startDownloadUpdate()
        waitFor { states.last() == UpdateState.STATE_FINISHED }
        assertArrayEquals(apk, File(app.filesDir, "download").readBytes())

        updates.installUpdate()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
