/*
 * Drives RealChannel's account flows under Robolectric against a local BackendServer: logout,
 * switching to a new or stored account, cancelling, a returning visitor, and the stand-alone
 * visitor and phone logins. Each test hands the channel a callback from record(), which appends
 * "code json" to results. It then opens the LoginActivity that the host activity started, taps its
 * views, and polls with waitFor until the expected number of answers has arrived. The window
 * scheduler queues, the current user, the account database and the SDK config live in static state
 * shared across tests, so setUp and tearDown reset them in a fixed order.
 */
package com.bytedance.ugame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bytedance.ralrino.sdk.module.account.login.ui.view.CustomEditText;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.DatabaseManager;
import com.ralrino.UserInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import me.drakeet.multitype.MultiTypeAdapter;

import com.bytedance.ugame.channel.account.StandAloneVisitorLoginManager;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;

import g.channel.union.HealthManager;
import g.channel.union.LoginManager;
import g.channel.union.StandAlonePhoneLoginFragment;
import g.channel.union.SwitchAccountFragment;
import g.channel.union.VisitorUpgradeFragment;
import g.channel.union.WindowSchedulerImpl;
import g.channel.union.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import server.BackendServer;

/** Logout, switching account, automatic login and the stand-alone logins, from RealChannel. */
@RunWith(RobolectricTestRunner.class)
public class RealChannelAccountTest {
    /**
     * Typed into the phone field; the server's sentCode is looked up by this same number to read
     * back the code it issued.
     */
    private static final String MOBILE = "13800005678";
    /**
     * Started on port 0 in setUp, so each test gets a free port, and its baseUrl becomes the SDK's
     * server URL.
     */
    private final BackendServer server = new BackendServer();
    private final RealChannel channel = new RealChannel();
    /**
     * Answers in arrival order; tests index into this list, so the index of an answer depends on
     * every call made before it.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Controllers for the login pages this test built; closePages destroys them and empties the
     * list.
     */
    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();
    /**
     * A plain Activity standing in for the game; the tests read the intents it starts through its
     * shadow.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // a new process: no popup window is up (a page an earlier test left open holds the queue)
        ((List<?>) ReflectionHelpers.getStaticField(WindowSchedulerImpl.class, "activeWindows")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(WindowSchedulerImpl.class, "pendingWindows")).clear();
        // Port 0 lets the OS pick the port, so tests never clash over a fixed one.
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        LoginManager.getInstance().setCurrentUser(null);
        // An empty JSON config and a callback that ignores its answer; init's own result is not
        // checked here.
        channel.init(RuntimeEnvironment.getApplication(), "{}", (code, msg) -> null);
        // accounts an earlier test still saves in the background are saved before they are forgotten
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the AsyncTask pool has no running or queued work, so a save finishing late
        // cannot put an account back after forgetAccounts.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Clears the stored accounts only after the pool is idle, so each test starts with an
        // empty account list.
        forgetAccounts();
        // The host is built last, after the static state is reset.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Pages are destroyed first, then the accounts, the user and the config are cleared, and
        // the server is stopped last.
        closePages();
        forgetAccounts();
        LoginManager.getInstance().setCurrentUser(null);
        GameSdkConfig.resetUserInfo();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Deletes the stored accounts row by row, using the list loadAll returns, then drains the main
     * looper so work posted by the deletes runs.
     */
    private static void forgetAccounts() {
        UserInfoDao accounts = DatabaseManager.getInstance().getDatabase().getUserInfoDao();
        for (UserInfoData account : accounts.loadAll()) {
            accounts.delete(account);
        }
        idle();
    }

    /**
     * Runs every task now due on the main looper without advancing the clock; delayed tasks stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about 5 s in all, idling the main looper each
     * round so posted callbacks can change the condition.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        // The final check asserts, so a timeout fails the test instead of letting it go on with
        // stale state.
        assertTrue(done.call());
    }

    /**
     * Each answer becomes one string, e.g. code 0 with json {"userId":5} is stored as "0
     * {\"userId\":5}", which the startsWith("0 ") checks rely on.
     */
    private Function2<Integer, String, Unit> record() {
        return (code, json) -> {
            results.add(code + " " + json);
            return Unit.INSTANCE;
        };
    }

    /** Takes down the login pages opened so far, as the system does once they finish. */
    private void closePages() {
        for (ActivityController<LoginActivity> c : opened) {
            // Runs the pause, stop, destroy sequence so each page releases its popup window slot.
            c.pause().stop().destroy();
        }
        // Cleared so a second call does not destroy the same controllers again.
        opened.clear();
    }

    /** Opens the login screen the host's call started. */
    private LoginActivity openStarted() {
        // Idles first so the start that the host's call posted has happened.
        idle();
        // getNextStartedActivity consumes the intent, so each started page can be opened only
        // once.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(started != null);
        // setup runs create, start and resume on the started intent; the controller is kept for
        // closePages.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, started).setup();
        opened.add(c);
        return c.get();
    }

    /** Visitor login on the panel the host's call opened; waits for the host's answer. */
    private TTUserInfo visitorOnPanel(LoginActivity activity, int answers) throws Exception {
        // The ways list is inflated asynchronously, so the test waits for it before ticking the
        // agreement.
        waitFor(() -> activity.findViewById(R.id.recyclerview) != null);
        ((CheckBox) activity.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        RecyclerView ways = activity.findViewById(R.id.recyclerview);
        // Clicks the row at position 0, which this helper takes to be the visitor login; the row
        // exists only once the list is laid out.
        ways.getLayoutManager().findViewByPosition(0).performClick();
        // answers is the total count expected, so the first login passes 1.
        waitFor(() -> results.size() >= answers);
        // Returns the user the login manager holds once the answer has arrived.
        return LoginManager.getInstance().getCurrentUser();
    }

    private TTUserInfo loginAsVisitor() throws Exception {
        channel.login(host, record());
        TTUserInfo visitor = visitorOnPanel(openStarted(), 1);
        // The failing answer itself is the assertion message, so a refusal shows its JSON.
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
        // Waits until exactly one stored row has this user id, so the switch list later finds the
        // account.
        waitFor(() -> DatabaseManager.getInstance().getDatabase().getUserInfoDao().countByUserId(visitor.getUserId()) == 1);
        // The login page is closed so later openStarted calls see only new starts.
        closePages();
        return visitor;
    }

    @Test
    public void logoutAnswersZeroAndForgetsTheUser() throws Exception {
        TTUserInfo visitor = loginAsVisitor();
        // getUserId is the current user's numeric id as a string.
        assertEquals(String.valueOf(visitor.getUserId()), channel.getUserId());
        channel.logout(host, record());
        // The logout answer is the second entry, after the login's.
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("0 "));
        // After logout the channel answers an empty string for the user id.
        assertEquals("", channel.getUserId());
    }

    private static Fragment shown(LoginActivity page) {
        // The fragment currently hosted in the nav host container, used to tell which step the
        // page is on.
        return page.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
    }

    /** On the login panel: the agreement ticked, the number typed and the code sent. */
    private void sendCode(LoginActivity page) throws Exception {
        // The phone field appears only after the panel's fragment is inflated.
        waitFor(() -> page.findViewById(R.id.et_phone_number) != null);
        ((CheckBox) page.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        ((CustomEditText) page.findViewById(R.id.et_phone_number)).getEtInput().setText(MOBILE);
        // Sends the code request for the typed number.
        page.findViewById(R.id.btn_next_step).performClick();
        // A non-null code means the server received the send request for MOBILE.
        waitFor(() -> server.sentCode(MOBILE) != null);
    }

    /** Phone and code on the login page shown, then the real-name page a new account gets. */
    private void phoneLogin(LoginActivity page) throws Exception {
        // Sends the code first; the code field can then be filled with what the server issued.
        sendCode(page);
        ((EditText) page.findViewById(R.id.edit_text_view)).setText(server.sentCode(MOBILE));
        // Entering the code leads a new account to the real-name page, which must appear before
        // the fields are filled.
        waitFor(() -> page.findViewById(R.id.et_real_name) != null);
        ((EditText) page.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) page.findViewById(R.id.et_real_id)).setText("110105198001011238");
        // Submitting the real-name form ends the phone login and triggers the host's answer.
        page.findViewById(R.id.btn_ok).performClick();
    }

    /** The host's switch: 3 after the logout (the answer at this index) and the account list shown. */
    private LoginActivity switchToTheList(int answer) throws Exception {
        // The switch answers twice: first 3 for the logout, then the result of the next login.
        channel.switchLogin(host, record());
        // Waits for exactly answer + 1 entries, so the 3 is the newest one.
        waitFor(() -> results.size() == answer + 1);
        assertTrue(results.get(answer), results.get(answer).startsWith("3 "));
        LoginActivity page = openStarted();
        // The switch page is a SwitchAccountFragment inside the started LoginActivity.
        waitFor(() -> shown(page) instanceof SwitchAccountFragment);
        return page;
    }

    /** A visitor logged in, then the host's switch to the account list. */
    private LoginActivity switchFromVisitor() throws Exception {
        loginAsVisitor();
        // Index 1, because the visitor's login answer sits at index 0.
        return switchToTheList(1);
    }

    /** From a visitor, the host's switch to a new phone account on the switch page's "more": answers its user id. */
    private String switchToANewPhoneAccount() throws Exception {
        LoginActivity page = switchFromVisitor();
        // The visitor's login answer, used below to show that the new user id is different.
        String visitor = results.get(0);
        // The switch's logout has already cleared the current user.
        assertEquals("", channel.getUserId());
        // "more" leads from the switch page to the phone login panel.
        page.findViewById(R.id.tv_more).performClick();
        phoneLogin(page);
        // Entries: 0 visitor login, 1 logout, 2 phone login.
        waitFor(() -> results.size() == 3);
        assertTrue(results.get(2), results.get(2).startsWith("0 "));
        String user = channel.getUserId();
        // The new id must be non-empty and must not appear as the visitor's userId in its answer.
        assertTrue(!user.isEmpty() && !visitor.contains("\"userId\":" + user));
        // The host's answer names the same id the channel reports.
        assertTrue(results.get(2), results.get(2).contains("\"userId\":" + user));
        return user;
    }

    @Test
    public void switchAnswersThreeThenZeroWithTheNewUser() throws Exception {
        switchToANewPhoneAccount();
    }

    @Test
    public void anAccountChosenOnTheSwitchListLogsBackIn() throws Exception {
        // Three answers so far, so the next switch's 3 sits at index 3 and its login answer at
        // index 4.
        String user = switchToANewPhoneAccount();
        // Closes the phone login's page so openStarted below sees the new switch's page.
        closePages();
        LoginActivity page = switchToTheList(3);
        // the player picks the phone account on the list of accounts stored on the device
        page.findViewById(R.id.rl_current_acount).performClick();
        // The account list lives in the latest popup window, not in the activity's views.
        RecyclerView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ry_history_account);
        // A forced layout gives the RecyclerView its view holders; without it
        // findViewHolderForAdapterPosition returns null.
        accounts.layout(0, 0, 1080, 1920);
        // Rows may hold items other than accounts, hence the instanceof check below.
        List<?> rows = ((MultiTypeAdapter) accounts.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            // Matches on the stored userId as a string, the same form getUserId returns.
            if (rows.get(i) instanceof UserInfoData && String.valueOf(((UserInfoData) rows.get(i)).userId).equals(user)) {
                accounts.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // Logs in with the account chosen on the list.
        page.findViewById(R.id.btn_enter_game).performClick();
        // Entries 3 and 4 are the second switch's logout and login.
        waitFor(() -> results.size() == 5);
        assertTrue(results.get(4), results.get(4).startsWith("0 ") && results.get(4).contains("\"userId\":" + user));
        // The channel now reports the chosen account again.
        assertEquals(user, channel.getUserId());
    }

    @Test
    public void closingTheSwitchAnswersTheCancel() throws Exception {
        LoginActivity page = switchFromVisitor();
        // Closing the switch page without choosing an account.
        page.findViewById(R.id.img_close).performClick();
        // Entry 2 follows the login answer and the switch's 3.
        waitFor(() -> results.size() == 3);
        // A cancel comes back as code 1 with -100030 in its JSON.
        assertTrue(results.get(2), results.get(2).startsWith("1 ") && results.get(2).contains("-100030"));
    }

    @Test
    public void aReturningVisitorIsAnsweredWhenTheBindPhonePageCloses() throws Exception {
        // The visitor is already stored, so the next login is a returning one.
        TTUserInfo visitor = loginAsVisitor();
        channel.login(host, record());
        LoginActivity page = openStarted();
        // the welcome screen stays up for its 3 s before the bind-phone page follows
        waitFor(() -> {
            // Advances the main looper clock by 100 ms per round; 250 rounds cover up to 25 s of
            // simulated time, well past the welcome's 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(page) instanceof VisitorUpgradeFragment;
        });
        // The second login has not answered yet: its answer waits for the bind-phone page.
        assertEquals(1, results.size());
        // Closing the bind-phone page finishes the activity.
        page.findViewById(R.id.img_close).performClick();
        assertTrue(page.isFinishing());
        // Destroying the page delivers the second answer, which is awaited after it.
        closePages();
        waitFor(() -> results.size() == 2);
        // The answer names the same visitor as the first login.
        assertTrue(results.get(1), results.get(1).startsWith("0 ") && results.get(1).contains("\"userId\":" + visitor.getUserId()));
    }

    @Test
    public void closingTheCodePageAnswersTheCancel() throws Exception {
        channel.login(host, record());
        LoginActivity page = openStarted();
        // The page is now on the code step.
        sendCode(page);
        // The close button is looked up in the shown fragment's own view, not the activity's.
        shown(page).getView().findViewById(R.id.img_close).performClick();
        waitFor(() -> results.size() == 1);
        // Cancelling the code step answers code 1 with -100030, the same as closing the switch
        // page.
        assertTrue(results.get(0), results.get(0).startsWith("1 ") && results.get(0).contains("-100030"));
        // The login page finishes with the cancel.
        assertTrue(page.isFinishing());
    }

    /** The host's config names a stand-alone game; after onDidInited a visitor logs in by itself. */
    private TTUserInfo standAloneVisitor() throws Exception {
        SdkConfig config = new SdkConfig();
        config.isStandAlone = true;
        // Re-initialises the engine with the stand-alone flag, replacing setUp's default config.
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // The channel is initialised again so it runs under the stand-alone config.
        channel.init(RuntimeEnvironment.getApplication(), "{}", (code, msg) -> null);
        // the game's page is in front (the health manager of an earlier test tracks another application)
        HealthManager.getInstance().setCurrentActivity(host);
        // With the stand-alone config, onDidInited starts the visitor login itself; no login call
        // is made.
        channel.onDidInited(RuntimeEnvironment.getApplication());
        // The login runs in the background, so the test waits for the current user to be set.
        waitFor(() -> LoginManager.getInstance().getCurrentUser() != null);
        // The unique id is filled in after the user, so it is awaited separately.
        waitFor(() -> GameSdkConfig.getUniqueId() != null && !GameSdkConfig.getUniqueId().isEmpty());
        // The visitor is not verified: the real-name page opens, and the player closes it.
        assertTrue(openStarted().getIntent().getBooleanExtra("verify_name", false));
        // Closing the real-name page still leaves the visitor logged in.
        closePages();
        return LoginManager.getInstance().getCurrentUser();
    }

    @Test
    public void standAloneGameLogsAVisitorInAfterInit() throws Exception {
        TTUserInfo visitor = standAloneVisitor();
        // A stand-alone visitor has user type 1.
        assertEquals(1, visitor.getUserType());
        // The channel's user id follows the logged-in visitor.
        assertEquals(String.valueOf(visitor.getUserId()), channel.getUserId());
    }

    @Test
    public void standAlonePayAsksForThePhoneFirst() throws Exception {
        standAloneVisitor();
        // amount 600; the login page opens instead of a cashier because the visitor has no phone
        // yet.
        channel.unionPay(host, "{\"cpOrderId\":\"cp-1\",\"amount\":600,\"productId\":\"p1\",\"productName\":\"gems\",\"productDesc\":\"60 gems\"}", record());
        LoginActivity page = openStarted();
        // The started page shows the stand-alone phone login fragment.
        waitFor(() -> shown(page) instanceof StandAlonePhoneLoginFragment);
        ((CheckBox) page.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(MOBILE);
        // Sends the code for MOBILE.
        page.findViewById(R.id.btn_next_step).performClick();
        // The server has issued a code for MOBILE.
        waitFor(() -> server.sentCode(MOBILE) != null);
        ((EditText) page.findViewById(R.id.edit_text_view)).setText(server.sentCode(MOBILE));
        // A non-empty token from the stand-alone manager marks the phone login as done after the
        // code is entered.
        waitFor(() -> !StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken().isEmpty());
    }
}
