/*
 * Drives DownloadService against a local HttpServer serving a fixed 64 KiB body, checking what
 * reaches IDownloadListener and the active-task count kept by DownloadTaskManager. Requests under
 * /slow send the first half, flush and block on a latch, so a test can pause mid-transfer;
 * /missing answers 404. Because callbacks come from other threads, tests poll with waitFor,
 * draining the main looper until an expected event string appears. The listener keeps the last
 * start result, whose progress, path, status and error fields later assertions read.
 */
package com.bytedance.ugame.module.download

import android.app.Application
import android.os.Looper
import com.bytedance.ugame.core.SdkEngine
import com.bytedance.ugame.module.download.api.DownloadConfig
import com.bytedance.ugame.module.download.api.DownloadResult
import com.bytedance.ugame.module.download.api.IDownloadControllerListener
import com.bytedance.ugame.module.download.api.IDownloadListener
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig
import com.sun.net.httpserver.HttpServer
import com.ss.android.download.api.model.DownloadShortInfo
import com.ss.android.downloadad.api.download.AdDownloadModel
import g.channel.union.DownloadTaskManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    /**
     * Byte i holds i mod 251 (byte 300 holds 49), so a misordered or repeated chunk changes the
     * file and fails assertArrayEquals.
     */
    private val body = ByteArray(64 * 1024) { (it % 251).toByte() }
    /**
     * Once counted down the latch never blocks again, so later /slow requests in the same test
     * stream straight through.
     */
    private val gate = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var app: Application
    private val service = DownloadService()
    private val events = mutableListOf<String>()
    private var last: DownloadResult? = null

    private val listener = object : IDownloadListener {
        override fun onStartDownload(result: DownloadResult) { last = result; events += "start ${result.status}" }
        override fun onPauseDownload(result: DownloadResult) { events += "pause ${result.status}" }
        override fun onResumeDownload(result: DownloadResult) { events += "resume ${result.status} ${result.errorMsg}" }
        override fun onDeleteDownload(result: DownloadResult) { events += "delete ${result.status}" }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        SdkEngine.getInstance().init(app, SdkConfig())
        // Resets the shared active-task counter so tasks from earlier tests don't affect the limit
        // or the final zero checks.
        DownloadTaskManager.setActiveTaskCount(0)
        // "/slow/..." sends half the file, then waits for the gate.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets a /slow request block on the gate without holding up other requests.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            if (ex.requestURI.path == "/missing") return@createContext ex.sendResponseHeaders(404, -1)
            // The full length is announced up front, so a paused client holds 32 KiB of a declared
            // 64 KiB.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use {
                it.write(body, 0, body.size / 2)
                it.flush()
                // Waits at most 10 seconds, so a test that never opens the gate still lets the
                // handler finish.
                if (ex.requestURI.path.startsWith("/slow")) gate.await(10, TimeUnit.SECONDS)
                it.write(body, body.size / 2, body.size / 2)
            }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}/"
        service.init()
    }

    @After
    fun tearDown() {
        // Releases any handler still blocked on the gate before the server stops.
        gate.countDown()
        server.stop(0)
    }

    /**
     * Polls every 5 ms, draining the main looper each round so posted callbacks run. Fails with
     * "timed out" after 10 seconds.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    private fun start(url: String) = service.startDownload(DownloadConfig.Builder(app, url).setFileName("f.bin").build(), listener)

    @Test
    fun downloadPausesResumesRunsToTheFileAndIsDeleted() {
        val url = base + "slow/a.bin"
        start(url)
        waitFor { (last?.progress ?: 0f) > 0f }
        // Pause is reported with status 4. Opening the gate first lets the resumed transfer run to
        // its end, reported through onStartDownload with status 0.
        service.pauseDownload(url)
        waitFor { "pause 4" in events }
        gate.countDown()
        service.resumeDownload(url)
        waitFor { "start 0" in events }

        val data = service.queryDownloadInfo(url)!!
        assertEquals(body.size.toLong(), data.totalSize)
        assertEquals(body.size.toLong(), data.downloadedSize)
        // filePath is the directory; the file name set in start() is joined to it.
        val file = File(last!!.filePath, "f.bin")
        assertArrayEquals(body, file.readBytes())

        service.deleteDownload(url)
        // Deletion is reported with status 5 and must remove the file and bring the active-task
        // count back to 0.
        waitFor { "delete 5" in events }
        assertFalse(file.exists())
        assertEquals(0, DownloadTaskManager.getActiveTaskCount())
    }

    @Test
    fun aDownloadKeepsItsOwnPathAfterAnotherStartsElsewhereAndEndsAt100() {
        val url = base + "e.bin"
        service.startDownload(DownloadConfig.Builder(app, url).setFileName("e.bin").setFilePath(File(app.filesDir, "one").path).build(), listener)
        waitFor { last?.status == 0 && last?.progress == 100f }
        // A second download into another directory, with no listener, must leave the first URL's
        // recorded size intact.
        service.startDownload(DownloadConfig.Builder(app, base + "f.bin").setFileName("f.bin").setFilePath(File(app.filesDir, "two").path).build(), null)
        assertEquals(body.size.toLong(), service.queryDownloadInfo(url)!!.downloadedSize)
    }

    @Test
    fun startsBeyondTheTaskLimitOrOfARunningTaskAreRefused() {
        // With the limit at 1, restarting the running URL fails with the already-exists message. A
        // different URL fails with status 1 and the limit message.
        assertTrue(service.setDownlodingTaskCountMax(1))
        start(base + "slow/b.bin")
        waitFor { (last?.progress ?: 0f) > 0f }
        start(base + "slow/b.bin")
        assertEquals("下载任务已存在", last!!.errorMsg)
        start(base + "c.bin")
        assertEquals(1, last!!.status)
        assertEquals("超过最大下载任务数量", last!!.errorMsg)
        // Deleting the blocked download frees its slot before teardown.
        service.deleteDownload(base + "slow/b.bin")
        waitFor { "delete 5" in events }
    }

    @Test
    fun failedDownloadReportsItsErrorAndFreesItsSlot() {
        start(base + "missing")
        waitFor { "start 1" in events }
        // The server's 404 surfaces as errorCode, and the failed task leaves no active task
        // behind.
        assertEquals(404, last!!.errorCode)
        assertEquals(0, DownloadTaskManager.getActiveTaskCount())
    }

    @Test
    fun resumeWithoutAPausedTaskSaysSo() {
        start(base + "d.bin")
        waitFor { "start 0" in events }
        service.resumeDownload(base + "d.bin")
        // Resuming a finished download reports status 3 with the message asserted here.
        assertTrue("resume 3 无可恢复的下载任务" in events)
    }

    @Test
    fun pageControllerListenerHearsProgressAndTheFinish() {
        val heard = mutableListOf<String>()
        val controller = service.newDownloadPageController(object : IDownloadControllerListener {
            override fun onIdle(model: AdDownloadModel) { heard += "idle" }
            override fun onDownloadActive(model: AdDownloadModel, info: DownloadShortInfo, percent: Int) { heard += "active" }
            override fun onDownloadPaused(model: AdDownloadModel, info: DownloadShortInfo, percent: Int) { heard += "paused" }
            override fun onDownloadFailed(model: AdDownloadModel, info: DownloadShortInfo) { heard += "failed" }
            override fun onInstalled(model: AdDownloadModel, info: DownloadShortInfo) { heard += "installed" }
            override fun onDownloadFinished(model: AdDownloadModel, info: DownloadShortInfo) { heard += "finished ${model.downloadUrl}" }
            override fun onCanceled(model: AdDownloadModel) { heard += "canceled" }
        }, "gift")
        val url = base + "game.apk"
        // subscribe then action: the listener hears idle, active possibly many times, then
        // finished. distinct() collapses the repeats.
        controller.subscribe(app, url, "Game", "com.example.game")
        controller.action(app, url, "Game", "com.example.game")
        waitFor { heard.any { it.startsWith("finished") } }
        assertEquals(listOf("idle", "active", "finished $url"), heard.distinct())
        // The file at targetFilePath must hold the whole body.
        assertEquals(body.size.toLong(), File(controller.queryDownload(url).targetFilePath).length())
        controller.cancel(url)
        waitFor { "canceled" in heard }
        controller.onDestroy()
    }
}
