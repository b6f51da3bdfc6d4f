/*
 * Runs three account flows against a local BackendServer: binding a mailbox with the code the
 * server sent, logging off, and having log-off refused while a third-party account is bound, then
 * showing LogOffFailFragment for that refusal. Each test's setUp starts the server and points
 * SdkCoreData at its URL. It then initialises SdkEngine and loads a fresh user into LoginState, so
 * every test starts logged in. Each view-model request is driven to completion by loaded(), which
 * pumps the main looper until the LiveData settles. tearDown clears the current user and the
 * server URL and stops the server, so no test sees another's state.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ralrino.sdk.module.account.logoff.viewmodel.LogOffViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.mailbox.viewmodel.MailboxViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ralrino.sdk.module.account.accountmanager.viewmodel.AccountManagementViewModel;
import com.google.gson.JsonParser;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.robolectric.Robolectric;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Binding a mailbox and logging off (or its refusal and the fail page), for the logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountMailboxLogOffTest {
    /**
     * One server per test instance; JUnit creates a new instance for each test method, so every
     * test gets its own server and its own recorded codes.
     */
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        // The int returned by start(0) is used as the port in the base URL, so the SDK's requests
        // reach this server and not a real host.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkConfig config = new SdkConfig();
        config.appId = "1";
        // The engine must be initialised before any view model below is built, because they send
        // their requests through the SDK's networking.
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // Logs in from scratch: stored user info is cleared first, so the loaded response comes
        // from the server. LoginState receives that response, which gives LoginManager a current
        // user; the third test later reads that user's token.
        LoginViewModel login = new LoginViewModel(new UserInfoRepository());
        login.clearUserInfo();
        LoginState.onUserInfoResponse(loaded(login.getUserInfoResult()));
    }

    @After
    public void tearDown() {
        // Clears the user set in setUp so the next test's login is not mixed with this one.
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Blocks until a view model's request finishes and returns its payload. The request runs off
     * the main thread while results are posted to the main looper, which Robolectric only runs
     * when idled. So each pass idles the looper and sleeps 20 ms. The limit of 250 passes allows
     * about 5 s. The assert fails the test on a timeout, and also on a finished resource that
     * carries no data.
     */
    private static <T> T loaded(LiveData<Resource<T>> data) throws Exception {
        // A no-op observer still makes the LiveData active. LiveData that only starts work when
        // observed would otherwise never leave null.
        Observer<Resource<T>> observer = value -> { };
        data.observeForever(observer);
        for (int i = 0; i < 250 && (data.getValue() == null || data.getValue().status == Resource.Status.LOADING); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removed before returning so the LiveData does not stay active across the next call on
        // the same view model.
        data.removeObserver(observer);
        assertTrue(data.getValue() != null && data.getValue().data != null);
        return data.getValue().data;
    }

    @Test
    public void mailboxBindsWithTheCodeSentToIt() throws Exception {
        MailboxViewModel mailbox = new MailboxViewModel(new MailboxRepositoryImpl());
        mailbox.setAccountKey("player@example.com");
        assertEquals(0, loaded(mailbox.getUserInfo()).code);

        // Picks a code certain to be wrong. If the server sent "000000" the test tries "111111",
        // otherwise it tries "000000". The request must then return a non-zero code.
        mailbox.setAltAccountKey("000000".equals(server.sentCode("player@example.com")) ? "111111" : "000000");
        assertNotEquals(0, loaded(mailbox.getAltUserInfo()).code);

        // The second try uses the exact code the server recorded for the address, and the bound
        // user's email must then match it.
        mailbox.setAltAccountKey(server.sentCode("player@example.com"));
        UserInfoResponse bound = loaded(mailbox.getAltUserInfo());
        assertEquals(0, bound.code);
        assertEquals("player@example.com", bound.data.email);
    }

    @Test
    public void logOffRemovesTheAccountAndASecondTryIsRefused() throws Exception {
        LogOffViewModel logOff = new LogOffViewModel(new LogOffRepositoryImpl());
        // Two log-off calls on the same view model: the first must succeed with code 0, and the
        // second, for an account already removed, must come back non-zero.
        logOff.prepareLogOff();
        BaseResponse done = loaded(logOff.getLogOffResult());
        assertEquals(0, done.code);

        logOff.prepareLogOff();
        BaseResponse refused = loaded(logOff.getLogOffResult());
        assertNotEquals(0, refused.code);
    }

    @Test
    public void logOffWithAThirdPartyAccountBoundIsRefusedAndTheFailPageSaysWhy() throws Exception {
        // the player binds a video-app account (its authorization by hand: the sign-in pages own it)
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "bytedance_open/open/auth_authorize_only")
                .post(new FormBody.Builder().add("platform", "aweme_v2").add("code", "auth-1").build()).build()).execute().body().string();
        // Builds the bind request by hand: the current user's token plus the authorization code
        // taken from the JSON body's data.code.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", LoginManager.getInstance().getCurrentUser().getToken());
        params.put("code", JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("code").getAsString());
        params.put("user_type", 4);
        AccountManagementViewModel account = new AccountManagementViewModel();
        account.setRequestParams(params);
        // The bind must succeed before log-off is tried, or the -1517 below would not come from
        // the bound account.
        assertEquals(0, loaded(account.getLoginResult()).code);

        LogOffViewModel logOff = new LogOffViewModel(new LogOffRepositoryImpl());
        logOff.prepareLogOff();
        BaseResponse refused = loaded(logOff.getLogOffResult());
        assertEquals(-1517, refused.code);

        Bundle args = new Bundle();
        // The fail page reads the refusal code from its "error_code" argument, so the code from
        // the response is passed through unchanged.
        args.putInt("error_code", refused.code);
        LogOffFailFragment page = new LogOffFailFragment();
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView reasons = page.getView().findViewById(R.id.recyclerview);
        // Robolectric does no real layout pass. Measuring and laying out by hand makes the
        // RecyclerView create its rows; without it findViewByPosition(0) would return null.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        assertEquals(1, reasons.getAdapter().getItemCount());
        View row = reasons.getLayoutManager().findViewByPosition(0);
        // The single reason row's title is its 1-based number, a dot and the string resource, e.g.
        // "1." followed by that text.
        assertEquals("1." + activity.getString(R.string.gsdk_account_website_account_not_unbundling),
                ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }
}
