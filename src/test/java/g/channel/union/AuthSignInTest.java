/*
 * Checks two things after RealChannel has initialised the SDK. First, the account service that
 * SdkEngine returns is the same object ServiceManager holds. Second, platform authorization login
 * fails with a cancel code when the platform app is absent. Robolectric only records started
 * activities, so each test pops the recorded Intent and builds the next activity itself. That
 * carries the flow from LoginPlatformHandler through the entry or web-authorize pages to the
 * shared callback. The callback fails the test on any success and stores the failure code in
 * failed[0] for the asserts.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.ui.DouyinEntryActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.TTEntryActivity;
import com.bytedance.sdk.account.open.tt.impl.TTWebAuthorizeActivity;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.ugame.channel.RealChannel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.sdk.module.account.TTAccountService;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The account service reached through the engine after the channel's init, and authorization
 * login without the platforms' apps: the web authorize page and the video app answer cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSignInTest {
    private final BackendServer server = new BackendServer();
    /**
     * A one-element array so the anonymous callback can write the failure code; 0 means no failure
     * has been reported yet.
     */
    private final int[] failed = {0};
    private final LoginPlatform.LoginCallback callback = new LoginPlatform.LoginCallback() {
        @Override
        public void onSuccess(UserInfoResponse response) {
            // No platform app is installed under Robolectric, so any success means the flow took a
            // wrong path.
            fail("no app authorized");
        }

        @Override
        public void onFailed(int code, String message) {
            failed[0] = code;
        }
    };
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        // Starts at -1 so the assert below fails if the init callback is never called at all.
        int[] code = {-1};
        // The channel is initialised with a JSON config holding the two platforms' ids and keys.
        // Its Kotlin callback records the result code and has to return Unit.INSTANCE.
        new RealChannel().init(RuntimeEnvironment.getApplication(),
                "{\"awemePlatfromId\":\"1\",\"awemePlatformKey\":\"aweme-key\",\"toutiaoPlatformId\":\"2\",\"toutiaoPlatformKey\":\"tt-key\"}",
                (c, m) -> { code[0] = c; return kotlin.Unit.INSTANCE; });
        assertEquals(0, code[0]);
        // A started BaseActivity is the host the login flows launch their pages from.
        activity = Robolectric.setupActivity(BaseActivity.class);
    }

    @After
    public void tearDown() {
        // The popup and account services are EventBus subscribers on the process-wide default bus.
        // Unregistering them keeps this test's services from receiving events in the next test. It
        // also stops the next init from registering on top of them.
        for (Object subscriber : new Object[] {ServiceManager.get().getService(IPopupService.class),
                ServiceManager.get().getService(ITTAccountService.class)}) {
            // Checked first because only services that actually registered must be removed.
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    @Test
    public void accountServiceIsFoundThroughTheEngine() {
        ITTAccountService service = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        assertTrue(service instanceof TTAccountService);
        // The engine's component and the ServiceManager's binding must be the very same object,
        // not two instances.
        assertSame(service, ServiceManager.get().getService(ITTAccountService.class));
    }

    @Test
    public void douyinWithoutTheAppEndsInTheCancelToast() {
        LoginPlatformHandler.getInstance().login(activity, LoginChannel.Aweme, callback);
        // getNextStartedActivity removes the Intent from the queue, so each flow step reads the
        // one its own click produced.
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(DouyinEntryActivity.class.getName(), entry.getComponent().getClassName());
        // The entry activity finishes itself during setup when the app cannot answer.
        assertTrue(Robolectric.buildActivity(DouyinEntryActivity.class, entry).setup().get().isFinishing());
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        // The static callback must be cleared after delivery so a later login cannot report into
        // this test's callback.
        assertNull(DouyinEntryActivity.callback);
        assertEquals(BaseResp.ERROR_CANCEL, failed[0]);
    }

    @Test
    public void toutiaoWithoutTheAppAuthorizesOnTheWebAndTheCancelFailsTheLogin() {
        LoginPlatformHandler.getInstance().login(activity, LoginChannel.Toutiao, callback);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(TTWebAuthorizeActivity.class.getName(), web.getComponent().getClassName());
        TTWebAuthorizeActivity page = Robolectric.buildActivity(TTWebAuthorizeActivity.class, web).setup().get();
        // The web page, and not the host activity, starts the entry activity, so the Intent is
        // read from the page's shadow.
        Intent entry = shadowOf(page).getNextStartedActivity();
        assertEquals(TTEntryActivity.class.getName(), entry.getComponent().getClassName());
        Robolectric.buildActivity(TTEntryActivity.class, entry).setup();
        // The cancel result is delivered through posted main-looper work, so the looper is idled
        // before failed[0] is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseAuthResponse.ERROR_CANCEL, failed[0]);
    }
}
