/*
 * Drives real-name verification for a visitor logged in against a local BackendServer. It checks
 * the result through three things: the callback, the latest toast and the current user's age type.
 * setUp points the SDK at the server, initialises the engine, logs a visitor in and keeps that
 * user. verify then runs RealNameVerifier and pumps the main looper until a callback answers.
 * tearDown clears the current user and the server URL, so each test begins from a fresh login.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import android.arch.lifecycle.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Real-name verification of a logged-in visitor through RealNameVerifier against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealNameVerifyTest {
    private final BackendServer server = new BackendServer();
    private Activity activity;
    private TTUserInfo user;

    @Before
    public void setUp() throws Exception {
        // start(0) binds a free port and returns it, so the URL names whichever port was taken.
        // The URL is set before the engine is initialised.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VisitorLogin.logIn();
        // The tests read the age type from this instance after verifying, so they pass only if
        // verification updates the user that was current right after login.
        user = LoginManager.getInstance().getCurrentUser();
        GameSdkConfig.setsIsVerify(false);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /** Returns true on success, false on failure. */
    private boolean verify(String name, String id) throws Exception {
        // A boxed Boolean stays null until a callback fires, which keeps no answer yet apart from
        // failure.
        final Boolean[] done = new Boolean[1];
        RealNameVerifier.verifyRealName(activity, "test", name, id, new ICallback<Object>() {
            @Override public void onSuccess(Object data) { done[0] = true; }
            @Override public void onFailed(Object data) { done[0] = false; }
        });
        // The loop runs at most 250 rounds of 20 ms, about five seconds. Each round runs work
        // queued on the main looper, so a callback posted to the main thread can run.
        for (int i = 0; i < 250 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If neither callback fired, unboxing the null here throws NullPointerException, so the
        // test fails instead of reporting false.
        return done[0];
    }

    @Test
    public void minorGetsTheMinorAgeType() throws Exception {
        assertTrue(verify("李四", "110105201206010030"));
        assertEquals(8, user.getAgeType());
    }

    @Test
    public void mismatchingIdShowsTheServersError() throws Exception {
        assertFalse(verify("张三", "110105201206010031"));
        assertEquals("姓名与身份证号不匹配", ShadowToast.getTextOfLatestToast());
        // A refused verification leaves the age type at -1, the same value the format test expects
        // after its refusals.
        assertEquals(-1, user.getAgeType());
    }

    @Test
    public void idOfTheWrongFormIsRefusedBeforeAnyRequest() throws Exception {
        // Clearing the toasts first means the text checked below can only come from this call.
        ShadowToast.reset();
        assertFalse(verify("张三", "110105-1949"));
        assertEquals(activity.getString(R.string.union_sdk_real_name_authentication_params_fail), ShadowToast.getTextOfLatestToast());
        // A Latin-letter name with an 18-character ID is refused as well. No toast text is checked
        // for this case.
        assertFalse(verify("Zhang San", "11010519491231002X"));
        assertEquals(-1, user.getAgeType());
    }
}
