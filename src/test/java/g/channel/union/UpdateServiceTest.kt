/*
 * Runs the update path end to end under Robolectric. The channel is initialised against a local
 * BackendServer, and a MorePage fragment first shows that no update exists. After the server
 * publishes a newer package, a fresh check, a download click and an install click follow. Each
 * step is checked through the action label, the file written and the install intent. waitFor pumps
 * the main looper until a condition holds and fails after ten seconds.
 */
package g.channel.union

import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bytedance.ugame.channel.RealChannel
import com.bytedance.ugame.core.SdkEngine
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.IUpdateService
import com.bytedance.ugame.module.popup.api.IPopupService
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateServiceTest {
    private val server = BackendServer()

    @After
    fun tearDown() {
        // EventBus's default bus lives for the whole process, so services registered during init
        // are unregistered here to keep them out of later tests. The isRegistered check skips any
        // service that is not subscribed.
        for (subscriber in listOf(ServiceManager.get().getService(IPopupService::class.java),
                ServiceManager.get().getService(ITTAccountService::class.java))) {
            if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
        }
        server.stop()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            shadowOf(Looper.getMainLooper()).idle()
            // Unlike the waits in the Java tests, this one fails with timed out instead of
            // returning.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    @Test
    fun morePageShowsNoUpdateThenDownloadsAndInstallsANewerOne() {
        val app = RuntimeEnvironment.getApplication()
        server.start(0)
        SdkEngine.getInstance().init(app, SdkConfig())
        SdkCoreData.getInstance().setServerUrl(server.baseUrl())
        // the channel's init binds the services, checks for an update and starts the download service
        RealChannel().init(app, "{}") { _, _ -> }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the page synchronously, so its views can be found on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MorePage()).commitNow()
        val action = activity.findViewById<TextView>(R.id.tv_update_action)!!
        // no newer package: the answer leaves the page saying so
        val answered = System.currentTimeMillis() + 2000
        // The condition depends only on the clock: two seconds of pumping give the first update
        // check time to answer.
        waitFor { System.currentTimeMillis() > answered }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_no_update_hint)!!.visibility)

        // The 20,000 bytes count 0 to 127 and then wrap through negative values, so a truncated or
        // shifted copy fails the byte comparison.
        val apk = ByteArray(20_000) { it.toByte() }
        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        // The published version is one above the installed versionCode, so the package is newer.
        server.publishUpdate(app.packageName, versionCode + 1, apk)
        // The check is run again by hand because the first one already answered before the
        // publish.
        ServiceManager.get().getService(IUpdateService::class.java).checkUpdate()
        waitFor { action.text == app.getString(R.string.union_drawer_more_update_action_download_start) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_no_update_hint)!!.visibility)

        activity.findViewById<View>(R.id.fl_update_action)!!.performClick()
        waitFor { action.text == app.getString(R.string.union_drawer_more_update_action_install) }
        // The download must land byte for byte in a file named download in the app's files
        // directory.
        assertArrayEquals(apk, File(app.filesDir, "download").readBytes())

        activity.findViewById<View>(R.id.fl_update_action)!!.performClick()
        // The install click starts an ACTION_VIEW intent with the package-archive MIME type,
        // recorded on the application's shadow.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
