/*
 * Sets a SIM operator, the telecom app id and key, and a server URL taken from the port of the
 * test's own BackendServer, then initializes the SDK and the login handlers in that order. The
 * carrier.number system property decides the outcome: when set, the number is logged in and the
 * current user appears; when absent, the failure code reaches the callback. Each test clears the
 * current user first and removes the property afterwards, so tests do not leak state into one
 * another.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * One-click login through the SIM's carrier: the carrier's token for the number, authorized and
 * logged in through the backend stand-in; a carrier failure reaches the login callback's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    private static final String NUMBER = "13912345678";
    private final BackendServer server = new BackendServer();
    /**
     * Written by the login callback's failure path and polled by waitFor; 0 means no failure has
     * arrived yet.
     */
    private int failedCode;

    @Before
    public void setUp() throws Exception {
        // The value returned by server.start(0) becomes part of the base URL, so the SDK's
        // requests reach this test's server instead of a real one.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        // Clears any user left by an earlier test in the same process, because both tests judge
        // success by whether getCurrentUser becomes non-null.
        LoginManager.getInstance().setCurrentUser(null);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        // The telecom one-click id and key, as the account init sets them before the login ways.
        LoginConstants.UiConfig.ctAppId = "ct-app";
        LoginConstants.UiConfig.ctAppKey = "ct-key";
        SharedPrefs.init(app);
        LoginPlatformHandler.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // Without this, the next test would still see a carrier number and the failure case would
        // log in instead.
        System.clearProperty("carrier.number");
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Polls up to 250 times, each time draining the paused main looper and then sleeping 20 ms
     * (about 5 s in all). This lets work posted back from background threads run; the final
     * assertTrue fails the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Logs in the way the login pages do: the result goes to the panel's LoginViewModel. */
    private void oneClickLogin() {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // onSuccess only hands the response to the LoginViewModel and never sets the user itself,
        // so the success test passes only if that view model path stores the current user in
        // LoginManager.
        LoginPlatformHandler.getInstance().login(activity, LoginChannel.Mobile, new LoginPlatform.LoginCallback() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                ViewModelProviders.of(activity).get(LoginViewModel.class).getLoginResult().setValue(response);
            }

            @Override
            public void onFailed(int code, String message) {
                failedCode = code;
            }
        });
    }

    @Test
    public void oneClickLogsInTheSimNumber() throws Exception {
        System.setProperty("carrier.number", NUMBER);
        oneClickLogin();
        waitFor(() -> LoginManager.getInstance().getCurrentUser() != null);
        TTUserInfo user = LoginManager.getInstance().getCurrentUser();
        assertNotEquals(1, user.getUserType());
        // Compares only the tail: substring(7) of the 11-digit number is "5678", so the check
        // passes even when the stored mobile hides its leading digits.
        assertTrue(user.getMobile().endsWith(NUMBER.substring(7)));
    }

    @Test
    public void aCarrierFailureFailsTheLogin() throws Exception {
        // carrier.number is not set in this test, so the carrier step is expected to fail and
        // deliver its code to onFailed.
        oneClickLogin();
        waitFor(() -> failedCode != 0);
        assertEquals(80000, failedCode);
        assertNull(LoginManager.getInstance().getCurrentUser());
    }
}
