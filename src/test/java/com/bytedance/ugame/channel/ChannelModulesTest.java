/*
 * Runs the channel against a local BackendServer under Robolectric, with a plain Activity as the
 * game. setUp points SdkCoreData at the server and initializes SdkEngine, and tearDown resets the
 * singleton state a test leaves behind. The login test drives the LoginActivity that the channel
 * starts, then polls with waitFor until the popup fetch has filled PopupManager's list.
 */
package com.bytedance.ugame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.bytedance.ralrino.module.popup.web.bean.WebPopupItem;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.ad.api.IAdService;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.rocketapi.ad.AdConfig;
import com.bytedance.ugame.rocketapi.ad.InitConfig;
import com.bytedance.ugame.rocketapi.ad.ShowableAd;
import com.bytedance.ugame.rocketapi.ad.listener.VideoInteractionListener;
import com.bytedance.ugame.rocketapi.ad.listener.VideoLoadListener;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import g.channel.union.LoginManager;
import g.channel.union.LoginState;
import g.channel.union.VisitorLogin;
import g.channel.union.PopupManager;
import g.channel.union.PopupRecordStore;
import g.channel.union.PopupWebView;
import g.channel.union.UserInfoRepository;
import kotlin.Pair;
import server.BackendServer;

/** The modules the host reaches through RealChannel: ads from initAdSdk, popups after the host's login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelModulesTest {
    private final BackendServer server = new BackendServer();
    private final RealChannel channel = new RealChannel();
    /**
     * Each login callback adds one "code json" entry.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is taken from baseUrl() rather than
        // fixed.
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        SdkConfig config = new SdkConfig();
        config.adAppId = "5001";
        SdkEngine.getInstance().init(app, config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is one process-wide instance, so a subscriber left registered
        // would still receive events in later tests. Only subscribers that are actually registered
        // are removed.
        for (Object subscriber : new Object[] {ServiceManager.get().getService(IPopupService.class),
                ServiceManager.get().getService(ITTAccountService.class)}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Clears the logged-in user so the next test starts logged out.
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 250 rounds of 20 ms, so about 5 s plus looper work. Idling the main looper each
        // round runs whatever the code under test posted there.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked again, so one that turns true in the last round still passes.
        assertTrue(done.call());
    }

    @Test
    public void initAdSdkIsFalseWithoutTheAdServiceAndTheHostsRewardVideoLoadsAfterInit() {
        // With the ad service bound to null, initAdSdk must report false.
        ServiceManager.get().bind(IAdService.class, () -> null).commit();
        assertFalse(channel.initAdSdk(game, new InitConfig()));

        channel.init(app, "{}", (code, json) -> null);
        // The same call is expected to return true once channel.init has run.
        assertTrue(channel.initAdSdk(game, new InitConfig()));
        List<String> events = new ArrayList<>();
        AdConfig slot = new AdConfig();
        slot.setCodeId("r1");
        channel.loadRewardVideoAd(slot, new VideoLoadListener() {
            @Override public void onVideoAdLoad(ShowableAd ad) { events.add("loaded"); }
            @Override public void onVideoCached() { events.add("cached"); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        }, new VideoInteractionListener() {
            @Override public void onAdShow() { }
            @Override public void onAdVideoBarClick() { }
            @Override public void onAdClose() { }
            @Override public void onVideoComplete() { }
            @Override public void onVideoError() { }
            @Override public void onRewardVerify(boolean verify, int amount, String name) { }
            @Override public void onSkippedVideo() { }
        });
        // This is asserted without waitFor, so both callbacks must arrive during
        // loadRewardVideoAd, in this order. An error callback would appear as "error <code>" and
        // fail the comparison.
        assertEquals("[loaded, cached]", events.toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theHostsLoginFetchesThePopupsTheChannelsInitListensFor() throws Exception {
        // PopupManager.INSTANCE keeps its list across tests in the same JVM. Emptying it means the
        // later wait passes only on popups this login adds. The same list object is read again
        // below.
        Field list = PopupManager.class.getDeclaredField("popupList");
        list.setAccessible(true);
        List<Pair<WebPopupItem, PopupWebView>> popups = (List<Pair<WebPopupItem, PopupWebView>>) list.get(PopupManager.INSTANCE);
        popups.clear();
        for (String name : new String[]{"announcementRecords", "activityRecords"}) {
            Field f = PopupRecordStore.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List<?>) f.get(PopupRecordStore.INSTANCE)).clear();
        }
        channel.init(app, "{}", (code, json) -> null);

        // the login panel's visitor login, handed on as the login screen hands on its result
        channel.login(game, (code, json) -> { results.add(code + " " + json); return null; });
        // Idling runs the channel's start of the login screen, so getNextStartedActivity returns
        // its intent.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<LoginActivity> panel = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        VisitorLogin.logIn();
        waitFor(() -> !results.isEmpty());
        // The result string doubles as the failure message. A leading "0 " means code 0.
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
        panel.get().finish();
        // Drives the panel through pause, stop and destroy before waiting for popups.
        panel.pause().stop().destroy();

        waitFor(() -> !popups.isEmpty());
        // The pair's second element is the PopupWebView, and its last loaded URL should point at
        // the local server's popup path.
        String url = shadowOf(popups.get(0).getSecond()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "popup/"));
    }
}
