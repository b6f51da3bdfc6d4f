/*
 * Checks RealChannel's basic host calls against a local BackendServer: init's answers for a good,
 * null and broken config, pay refused before onDidInited, login starting LoginActivity, and the
 * user queries before and after a visitor login. setUp resets the static state these depend on:
 * the channel's inited flag, the current user and the verify flag. Answers are recorded as "code
 * json" strings in results.
 */
package com.bytedance.ugame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.drawer.api.IDrawerService;
import com.bytedance.ugame.module.floating.api.IFloatingService;
import com.bytedance.ugame.sdk.module.account.TTAccountService;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import g.channel.union.LoginManager;
import g.channel.union.LoginState;
import g.channel.union.VisitorLogin;
import g.channel.union.UserInfoRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import server.BackendServer;

/** The host's calls on RealChannel, as the example makes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealChannelTest {
    private final BackendServer server = new BackendServer();
    private final List<String> results = new ArrayList<>();
    private Application app;
    private Activity game;
    private RealChannel channel;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives each test a free port.
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        SdkEngine.getInstance().init(app, new SdkConfig());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new RealChannel();
        // The inited flag is static and would carry over from an earlier test.
        RealChannel.Companion.setDidInited(false);
        // Starts with no user so the user queries answer empty.
        LoginManager.getInstance().setCurrentUser(null);
        // Cleared so isVerifyV2 answers false.
        GameSdkConfig.setsIsVerify(false);
    }

    @After
    public void tearDown() {
        // Clears the user a test logged in.
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Each answer is stored as "code json".
     */
    private Function2<Integer, String, Unit> record() {
        return (code, json) -> {
            results.add(code + " " + json);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void initBindsTheModuleServicesAndReportsTheConfigsFaults() {
        channel.init(app, "{}", record());
        // A valid config answers "0 success".
        assertEquals("0 success", results.get(0));
        // init binds the account service as TTAccountService.
        assertTrue(ServiceManager.get().getService(ITTAccountService.class) instanceof TTAccountService);
        assertTrue(ServiceManager.get().getService(IDrawerService.class) != null);
        assertTrue(ServiceManager.get().getService(IFloatingService.class) != null);

        // The text "null" parses to no config.
        channel.init(app, "null", record());
        // Answered at index 1, after the first init.
        assertEquals("1 unionConfig is null", results.get(1));
        // A truncated JSON config.
        channel.init(app, "{\"customUI\":", record());
        // Only the failure code is checked, not the parser's message.
        assertTrue(results.get(2).startsWith("1 "));
    }

    @Test
    public void payBeforeOnDidInitedIsRefusedAndAfterItReachesTheLogin() throws Exception {
        channel.init(app, "{}", record());
        // Drops init's answer so pay's answer is at index 0.
        results.clear();
        String payInfo = "{\"cpOrderId\":\"cp-1\",\"amount\":600,\"productId\":\"p1\",\"productName\":\"gems\"}";
        channel.unionPay(game, payInfo, record());
        // Before onDidInited, pay answers code -1 in a code 1 answer.
        assertEquals("1 {\"code\":-1,\"message\":\"支付尚未初始化\"}", results.get(0));

        // onDidInited sets the static flag pay checks.
        channel.onDidInited(app);
        assertTrue(RealChannel.Companion.isDidInited());
        channel.unionPay(game, payInfo, record());
        // Waits up to about 5 s (250 rounds of 20 ms) for the second answer.
        for (int i = 0; i < 250 && results.size() < 2; i++) {
            idle();
            Thread.sleep(20);
        }
        // Nobody is logged in: the pay service answers with its own refusal, not the init one.
        assertTrue(results.get(1), results.get(1).startsWith("1 ") && !results.get(1).contains("支付尚未初始化"));
    }

    @Test
    public void loginOpensTheLoginScreen() {
        channel.init(app, "{}", record());
        channel.onDidInited(app);
        channel.login(game, record());
        // The start is posted, so the looper is idled before reading it.
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // the page goes with its popup window, which otherwise holds the queue for later tests
        Robolectric.buildActivity(LoginActivity.class, started).setup().pause().stop().destroy();
    }

    @Test
    public void userAnswersFollowTheLoggedInUser() throws Exception {
        channel.init(app, "{}", record());
        // With no user logged in, both queries answer an empty string.
        assertEquals("", channel.getUserId());
        assertEquals("", channel.getUserType());
        // Answered at index 1 because init answered at index 0.
        channel.isVerifyV2(game, record());
        // false, matching the flag setUp cleared.
        assertEquals("0 {\"verify\":false}", results.get(1));
        assertFalse(channel.isNeedPrivateVerify(true));
        // The channel answers this fixed version string.
        assertEquals("1.3.1.0", channel.getVersionName());

        // The next line reads the user at once, with no wait.
        VisitorLogin.logIn();
        long userId = LoginManager.getInstance().getCurrentUser().getUserId();
        // A logged-in visitor has a non-zero id.
        assertTrue(userId != 0);
        // getUserId is that id as a string.
        assertEquals(String.valueOf(userId), channel.getUserId());
        assertFalse(channel.getUserType().isEmpty());
        // The age type is read from the current user.
        assertEquals(LoginManager.getInstance().getCurrentUser().getAgeType(), channel.getAgeType());
    }

    private static void idle() {
        // Runs the main looper's due tasks without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
