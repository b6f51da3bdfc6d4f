/*
 * Exercises AdService through its IAdService lookup in ServiceManager, inside a Robolectric
 * activity with the SDK engine initialised in MSdk mode. Each test inits the service with an app
 * id, loads one ad type from slot(), then drives the resulting views or dialogs by clicking views
 * found by tag, draining the main looper between steps. Recorder implements every listener
 * interface used and appends one string per callback to events. It also keeps the last view and
 * ShowableAd handed to it, so a test can assert the exact callback order as one list.
 */
package com.bytedance.ugame.module.ad.impl

import android.app.Activity
import android.os.Looper
import android.view.View
import com.bytedance.applog.AppLog
import com.bytedance.ugame.core.SdkEngine
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.ad.api.IAdService
import com.bytedance.ugame.rocketapi.ad.AdConfig
import com.bytedance.ugame.rocketapi.ad.InitConfig
import com.bytedance.ugame.rocketapi.ad.ShowableAd
import com.bytedance.ugame.rocketapi.ad.listener.AppDownloadListener
import com.bytedance.ugame.rocketapi.ad.listener.DislikeCallback
import com.bytedance.ugame.rocketapi.ad.listener.ExpressInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.ExpressLoadListener
import com.bytedance.ugame.rocketapi.ad.listener.SplashInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.SplashLoadListener
import com.bytedance.ugame.rocketapi.ad.listener.VideoInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.VideoLoadListener
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig
import com.ralrino.ServiceProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdServiceTest {
    private lateinit var activity: Activity
    private lateinit var ads: IAdService
    private val log = Recorder()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With isMSdk set, init accepts the app id passed to it. The second test shows that
        // without it a passed id is refused and SdkConfig.adAppId is used instead.
        SdkEngine.getInstance().init(activity.application, SdkConfig().apply { isMSdk = true })
        // The provider is rebound before each test, and ads is fetched through ServiceManager
        // afterwards, the same path other callers use.
        ServiceManager.get().bind(IAdService::class.java, ServiceProvider { AdService() }).commit()
        ads = ServiceManager.get().getService(IAdService::class.java)
    }

    private fun init(appId: String) = ads.init(activity, InitConfig().also { it.appId = appId })

    /**
     * Every slot carries reward name coins and amount 5, which reappear as onRewardVerify true 5
     * coins. A null codeId makes the load fail with an error.
     */
    private fun slot(codeId: String?) = AdConfig().apply { this.codeId = codeId; rewardName = "coins"; rewardAmount = 5 }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickButton(root: View, tag: String) = root.findViewWithTag<View>(tag).performClick()

    @Test
    fun initSucceedsOnceWithAnAppIdAndBlankIdMayRetry() {
        // A blank id is rejected without using up the single successful init, so 5001 then
        // succeeds and a repeat returns false.
        assertFalse(init(" "))
        assertTrue(init("5001"))
        assertFalse(init("5001"))
    }

    @Test
    fun initOutsideTheMSdkTakesTheConfiguredAdAppId() {
        // Re-initialised without MSdk: the id given to init is refused. Once SdkConfig carries
        // adAppId, even an empty id succeeds.
        SdkEngine.getInstance().init(activity.application, SdkConfig())
        assertFalse(init("5001"))
        SdkEngine.getInstance().init(activity.application, SdkConfig().apply { adAppId = "5002" })
        assertTrue(init(""))
    }

    @Test
    fun loadBeforeInitCallsNoListener() {
        // Loads before init must stay silent, so not even onError is expected.
        ads.loadSplashAd(slot("s1"), log, log)
        ads.loadRewardVideoAd(slot("r1"), log, log)
        assertEquals(emptyList<String>(), log.events)
    }

    @Test
    fun splashLoadsShowsAndSkips() {
        init("5001")
        ads.loadSplashAd(slot("s1"), log, log)
        // The splash view arrives only through onLoad and is attached to the activity before
        // idling. The expected events place onAdShow between onLoad and onAdSkip.
        activity.setContentView(log.view)
        idle()
        // The !! fails the test if onLoad never delivered a view.
        clickButton(log.view!!, "skip")
        assertEquals(listOf("onLoad", "onAdShow", "onAdSkip"), log.events)
    }

    @Test
    fun bannerRendersAndReportsDislike() {
        init("5001")
        val dislike = object : DislikeCallback(activity) {
            override fun onSelected(position: Int, value: String?) { log.events += "onSelected $position $value" }
            override fun onCancel() { log.events += "onCancel" }
            override fun onRefuse() { log.events += "onRefuse" }
        }
        ads.loadBannerAd(slot("b1"), log, log, dislike)
        activity.setContentView(log.view)
        idle()
        clickButton(log.view!!, "dislike")
        // Choosing item 1 of the dislike dialog is expected to report position 1 with the label
        // Seen too often.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // onRenderSuccess null shows the banner passes no ShowableAd, whereas the interaction ad
        // passes its own.
        assertEquals(listOf("onAdLoad 1", "onRenderSuccess null", "onAdShow", "onSelected 1 Seen too often"), log.events)
    }

    @Test
    fun interactionAdShowsOnceAndDismisses() {
        init("5001")
        ads.loadInteractionAd(slot("i1"), log, log)
        val ad = log.ad!!
        // The second show must be ignored: only one onAdShow appears in the expected list.
        ad.show(activity)
        ad.show(activity)
        idle()
        assertTrue(ad.hasShown())
        // The interaction ad renders in a dialog, so its close button is looked up in the dialog's
        // decor view.
        clickButton(ShadowDialog.getLatestDialog().window!!.decorView, "close")
        idle()
        assertEquals(listOf("onAdLoad 1", "onRenderSuccess InteractionAd", "onAdShow", "onAdDismiss"), log.events)
    }

    @Test
    fun rewardVideoPlaysToTheEndAndVerifiesTheReward() {
        init("5001")
        ads.loadRewardVideoAd(slot("r1"), log, log)
        log.ad!!.show(activity)
        // Advancing the looper clock six seconds lets the video play to its end. Completion and
        // the reward therefore come before onAdClose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        clickButton(ShadowDialog.getLatestDialog().window!!.decorView, "close")
        idle()
        assertEquals(listOf("onVideoAdLoad", "onVideoCached", "onAdShow", "onVideoComplete", "onRewardVerify true 5 coins", "onAdClose"), log.events)
    }

    @Test
    fun fullScreenVideoClosedEarlyIsSkipped() {
        init("5001")
        ads.loadFullScreenVideoAd(slot("f1"), log, log)
        log.ad!!.show(activity)
        // Closing without advancing time ends the video early. This is reported as onSkippedVideo,
        // with no completion or reward.
        clickButton(ShadowDialog.getLatestDialog().window!!.decorView, "close")
        idle()
        assertEquals(listOf("onVideoAdLoad", "onVideoCached", "onAdShow", "onSkippedVideo", "onAdClose"), log.events)
    }

    @Test
    fun loadErrorReachesTheListenerAndIsMonitoredAsFailure() {
        init("5001")
        // No idle() follows, so the error must already have reached the listener when the load
        // returns.
        ads.loadInteractionAd(slot(null), log, log)
        assertEquals(listOf("onError 40004"), log.events)
        // The newest AppLog event must record status 1 for this failed load.
        assertTrue(AppLog.getEvents().last().contains("\"status\":1"))
    }

    @Test
    fun downloadListenersAddedHearEveryAdTypeUntilRemoved() {
        init("5001")
        // The splash and full-screen loads run while the listener is registered, each giving one
        // onIdle. The banner load after removal adds none, so the count is 2.
        ads.addAppDownloadListener(log)
        ads.loadSplashAd(slot("s1"), log, log)
        ads.loadFullScreenVideoAd(slot("f1"), log, log)
        ads.removeAppDownloadListener(log)
        ads.loadBannerAd(slot("b1"), log, log, null)
        assertEquals(2, log.events.count { it == "onIdle" })
    }

    /**
     * One object serves as both load and interaction listener for every ad type. The two onAdShow
     * overloads log the same text, so the tests do not tell them apart.
     */
    class Recorder : SplashLoadListener, SplashInteractionListener, ExpressLoadListener, ExpressInteractionListener,
        VideoLoadListener, VideoInteractionListener, AppDownloadListener {
        val events = mutableListOf<String>()
        var view: View? = null
        var ad: ShowableAd? = null

        override fun onLoad(splashView: View?) { view = splashView; events += "onLoad" }
        override fun onTimeout() { events += "onTimeout" }
        override fun onError(code: Int, message: String?) { events += "onError $code" }
        override fun onAdClicked(view: View?, type: Int) { events += "onAdClicked" }
        override fun onAdShow(view: View?, type: Int) { events += "onAdShow" }
        override fun onAdSkip() { events += "onAdSkip" }
        override fun onAdTimeOver() { events += "onAdTimeOver" }
        override fun onAdLoad(count: Int) { events += "onAdLoad $count" }
        override fun onRenderSuccess(view: View?, width: Float, height: Float, ad: ShowableAd?) {
            // Keeps the rendered view and ad. The event text is the ad's simple class name, or
            // null when no ad is passed.
            this.view = view; this.ad = ad; events += "onRenderSuccess ${ad?.javaClass?.simpleName}"
        }
        override fun onRenderFail(view: View?, message: String?, code: Int) { events += "onRenderFail $code" }
        override fun onAdDismiss() { events += "onAdDismiss" }
        override fun onVideoAdLoad(ad: ShowableAd?) { this.ad = ad; events += "onVideoAdLoad" }
        override fun onVideoCached() { events += "onVideoCached" }
        override fun onAdShow() { events += "onAdShow" }
        override fun onAdVideoBarClick() { events += "onAdVideoBarClick" }
        override fun onAdClose() { events += "onAdClose" }
        override fun onVideoComplete() { events += "onVideoComplete" }
        override fun onVideoError() { events += "onVideoError" }
        override fun onRewardVerify(verify: Boolean, amount: Int, name: String?) { events += "onRewardVerify $verify $amount $name" }
        override fun onSkippedVideo() { events += "onSkippedVideo" }
        override fun onIdle() { events += "onIdle" }
        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) { events += "onDownloadActive" }
        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) { events += "onDownloadPaused" }
        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) { events += "onDownloadFailed" }
        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) { events += "onDownloadFinished" }
        override fun onInstalled(fileName: String?, appName: String?) { events += "onInstalled" }
    }
}
