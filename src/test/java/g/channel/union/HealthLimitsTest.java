/*
 * Tests what the health limits do after login, with a local BackendServer deciding each answer.
 * visitorPlays resets HealthManager's singleton, starts the server and inits the engine with the
 * report interval as SdkConfig.antiAddiction. It then inits the channel and logs a visitor in
 * through the host's login call. bindPhone and verifyAsMinor change the account. oneInterval
 * advances the main looper by one interval and runs the HealthService that was started. Each test
 * then reads the notice on the host's decor view or the activity the host started. Curfew hours
 * are set relative to the current hour, so a run falls inside or outside them.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.channel.RealChannel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.health.HealthService;
import com.bytedance.ugame.sdk.module.account.health.ui.HealthActivity;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;

import org.greenrobot.eventbus.EventBus;
import com.bytedance.ralrino.sdk.module.account.accountmanager.viewmodel.AccountManagementViewModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Health limits after login: the health service reports the play time at the configured interval
 * and the backend's answer decides the notice, the time-out page, the force-exit page or the curfew.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLimitsTest {
    private final BackendServer server = new BackendServer();
    /**
     * Shared by visitorPlays, which inits it and logs in through it.
     */
    private final RealChannel channel = new RealChannel();
    private ActivityController<Activity> hostPage;
    private Activity host;
    /**
     * The report interval in seconds, set by visitorPlays and used by oneInterval to advance the
     * clock.
     */
    private int interval;

    @After
    public void tearDown() {
        // the channel's init registered these with the event bus: a later test's process has none
        for (Object subscriber : new Object[] {ServiceManager.get().getService(IPopupService.class),
                ServiceManager.get().getService(ITTAccountService.class)}) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // a notice still showing would hold back the next test's (one at a time)
        NoticeManager.INSTANCE.onDismiss();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 20 ms per round, for up to 250 rounds, then asserts the
     * condition.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The game starts with this report interval and a visitor logs in through the host's login. */
    private void visitorPlays(int seconds) throws Exception {
        interval = seconds;
        // a new process: the health manager is built on this application
        Field instance = HealthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // For a static field the receiver argument is ignored, so set(null, null) clears the
        // singleton.
        instance.set(null, null);
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkConfig config = new SdkConfig();
        config.appId = "1";
        // The same seconds go to antiAddiction and to interval: 60, 3600 or 5400 in the tests
        // below.
        config.antiAddiction = seconds;
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // An empty JSON config; the init callback returns null and its result is not checked.
        channel.init(RuntimeEnvironment.getApplication(), "{}", (code, msg) -> null);
        hostPage = Robolectric.buildActivity(Activity.class).setup();
        host = hostPage.get();
        String[] login = new String[1];
        // The callback stores "code json"; a leading "0 " is taken as success below.
        channel.login(host, (code, json) -> { login[0] = code + " " + json; return null; });
        shadowOf(Looper.getMainLooper()).idle();
        // The host's login call started LoginActivity, and it is built from that intent so the
        // panel is live while the visitor logs in.
        ActivityController<LoginActivity> panel = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        VisitorLogin.logIn();
        waitFor(() -> login[0] != null);
        assertTrue(login[0], login[0].startsWith("0 "));
        panel.get().finish();
        panel.pause().stop().destroy();
        // Pausing and resuming the host gives it a fresh onResume once the panel is destroyed.
        hostPage.pause().resume();
    }

    /** One interval goes by: the health manager starts the service, which reports it. */
    private void oneInterval() throws Exception {
        // idleFor moves the looper's clock ahead by one interval, for example 60 s after
        // visitorPlays(60), so work delayed by that much runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(interval));
        Intent started;
        // Skips started services until HealthService is reached. A null ends the loop, and
        // assertNotNull then fails.
        do {   // other services the verify started (customer service polling) come first
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !HealthService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // create and handleIntent run the service's report synchronously on the test thread.
        Robolectric.buildIntentService(HealthService.class, started).create().handleIntent();
    }

    private void verifyAsMinor() throws Exception {
        // A one-element array lets the callback write the result; null means no answer yet, true
        // success and false failure.
        Boolean[] done = new Boolean[1];
        RealNameVerifier.verifyRealName(host, "test", "李四", "110105201206010030", new ICallback<Object>() {
            @Override public void onSuccess(Object data) { done[0] = true; }
            @Override public void onFailed(Object data) { done[0] = false; }
        });
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
    }

    private NoticeView notice() {
        // Only the decor view's direct children are searched; a NoticeView nested deeper would not
        // be found.
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof NoticeView) return (NoticeView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void playTimeIsReportedAndAVisitorIsAskedToUpgrade() throws Exception {
        visitorPlays(60);
        oneInterval();
        waitFor(() -> notice() != null);
        // The visitor variant of the offline notice, taken from resources rather than hard-coded
        // text.
        assertEquals(host.getText(R.string.union_sdk_offline_notice_visitor).toString(),
                ((TextView) notice().findViewById(R.id.tv_content)).getText().toString());
        // the next report follows one interval later
        oneInterval();
    }

    @Test
    public void visitorOverTheTrialTimeGetsTheUpgradePageThatCannotBeClosed() throws Exception {
        visitorPlays(3600);
        oneInterval();
        // This condition idles the looper itself before peeking, on top of waitFor's own idling.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return shadowOf(host).peekNextStartedActivity() != null; });
        Intent upgrade = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), upgrade.getComponent().getClassName());
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, upgrade).setup();
        waitFor(() -> page.get().getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment) instanceof VisitorUpgradeFragment);
        // The close button is gone, so the upgrade page cannot be dismissed.
        assertEquals(View.GONE, page.get().findViewById(R.id.img_close).getVisibility());
        // the page goes with its popup window
        page.pause().stop().destroy();
    }

    @Test
    public void minorOverTheDailyTimeIsSentOut() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Curfew from hour+1 to hour+2 modulo 24; at 23 this gives 0 to 1. The current hour lies
        // outside it, so the daily-time limit decides.
        server.setCurfewHours((hour + 1) % 24, (hour + 2) % 24);
        visitorPlays(5400);
        verifyAsMinor();
        oneInterval();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent exit = shadowOf(host).getNextStartedActivity();
        assertEquals(HealthActivity.class.getName(), exit.getComponent().getClassName());
        HealthActivity page = Robolectric.buildActivity(HealthActivity.class, exit).setup().get();
        String hint = ((TextView) page.findViewById(R.id.tv_health_exit)).getText().toString();
        // The expected text fills "1.5" into the force-exit resource string.
        assertEquals(String.format(host.getString(R.string.union_sdk_health_force_exit), "1.5"), hint);
        page.findViewById(R.id.btn_exit).performClick();
        // The exit button logs the user out and finishes the host.
        assertNull(LoginManager.getInstance().getCurrentUser());
        assertTrue(host.isFinishing());
    }

    @Test
    public void minorInTheCurfewSeesItsHours() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Curfew from the current hour to the next; at 9 this gives 9 to 10, so the report falls
        // inside it.
        server.setCurfewHours(hour, (hour + 1) % 24);
        visitorPlays(60);
        verifyAsMinor();
        oneInterval();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent curfew = shadowOf(host).getNextStartedActivity();
        assertTrue(curfew.getBooleanExtra("curfew", false));
        HealthActivity page = Robolectric.buildActivity(HealthActivity.class, curfew).setup().get();
        String shown = ((TextView) page.findViewById(R.id.tv_health_curfew)).getText().toString();
        // Both hours are shown zero-padded, for example "09:00" and "10:00".
        assertEquals(String.format(host.getString(R.string.union_sdk_health_curfew),
                String.format("%02d:00", hour), String.format("%02d:00", (hour + 1) % 24)), shown);
    }

    @Test
    public void minorPhonePlayerWithinTheDailyTimeGetsTheMinorsNotice() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        server.setCurfewHours((hour + 1) % 24, (hour + 2) % 24);
        visitorPlays(60);
        // The phone is bound before the minor verification, so the account is a phone account when
        // it is verified.
        bindPhone();
        verifyAsMinor();
        oneInterval();
        waitFor(() -> notice() != null);
        assertEquals(host.getText(R.string.union_sdk_offline_notice_juveniles).toString(),
                ((TextView) notice().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void phonePlayerWithoutARealNameIsAskedForItAndTheNoticeOpensTheRealNamePage() throws Exception {
        visitorPlays(60);
        bindPhone();
        oneInterval();
        waitFor(() -> notice() != null);
        assertEquals(host.getText(R.string.union_sdk_offline_notice_not_real_name).toString(),
                ((TextView) notice().findViewById(R.id.tv_content)).getText().toString());
        // Tapping the notice starts LoginActivity, which must show the real-name field.
        notice().performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        waitFor(() -> page.get().findViewById(R.id.et_real_name) != null);
        // the page goes with its popup window
        page.pause().stop().destroy();
    }

    @Test
    public void phonePlayerOverTheTrialTimeMustVerifyTheRealName() throws Exception {
        visitorPlays(3600);
        bindPhone();
        oneInterval();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent auth = shadowOf(host).getNextStartedActivity();
        // The real-name page is flagged through the real_name_auth extra, and its message through
        // the hint extra.
        assertTrue(auth.getBooleanExtra("real_name_auth", false));
        assertEquals(String.format(host.getString(R.string.union_sdk_health_timeout), "1.5"), auth.getStringExtra("hint"));
        HealthActivity page = Robolectric.buildActivity(HealthActivity.class, auth).setup().get();
        waitFor(() -> page.findViewById(R.id.et_real_name) != null);
    }

    /** The visitor binds a phone (the passport's code checked by hand: the bind pages own it). */
    private void bindPhone() throws Exception {
        // Sends a code for the number, reads that code from the server, and exchanges it at
        // mobile_bind_authorize. The bind request then uses the resulting code together with the
        // token and user_type 2.
        String mobile = "13800138000";
        passport("bytedance_open/open/send_code", "mobile", mobile);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", LoginManager.getInstance().getCurrentUser().getToken());
        params.put("code", passport("bytedance_open/open/mobile_bind_authorize", "mobile", mobile, "code", server.sentCode(mobile)));
        params.put("user_type", 2);
        AccountManagementViewModel account = new AccountManagementViewModel();
        account.setRequestParams(params);
        LiveData<Resource<UserInfoResponse>> bound = account.getLoginResult();
        // An active observer keeps the LiveData delivering, so the polling below can read its
        // value.
        bound.observeForever(r -> { });
        // Waits until the status leaves LOADING; data is then read without checking for success.
        waitFor(() -> bound.getValue() != null && bound.getValue().status != Resource.Status.LOADING);
        // Passing the response to LoginState updates the current user, whose type must become 2.
        LoginState.onUserInfoResponse(bound.getValue().data);
        assertEquals(2, LoginManager.getInstance().getCurrentUser().getUserType());
    }

    /**
     * fields are name/value pairs read two at a time, so an odd count would index past the array.
     * Returns data.code as a string, or an empty string when data has no code field.
     */
    private String passport(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(form.build()).build()).execute().body().string();
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        return data.has("code") ? data.get("code").getAsString() : "";
    }
}
