/*
 * Drives the login screens of LoginActivity through RealChannel against a local BackendServer. The
 * cases are phone and SMS code, a wrong code, a malformed number, a returning account's automatic
 * login and its deletion, visitor login and upgrade, stand-alone phone login, the agreement page
 * and web authorization. open lets a fresh host activity make the SDK call, then builds
 * LoginActivity from the intent that host started. The account database and the current user are
 * cleared around each test, so each one begins logged out with no remembered account.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.EditText;

import com.bytedance.ralrino.sdk.module.account.login.ui.TTEntryActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.view.CustomEditText;
import com.bytedance.sdk.account.open.tt.impl.TTWebAuthorizeActivity;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ralrino.sdk.module.account.settings.AccountSettings;
import com.bytedance.ugame.channel.RealChannel;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import server.BackendServer;

/**
 * The login screens of LoginActivity against the backend stand-in: phone and SMS code, a wrong
 * code, visitor login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Only MOBILE.substring(7), the last four digits "1234", is compared with the end of the
     * user's mobile.
     */
    private static final String MOBILE = "13800001234";
    private final BackendServer server = new BackendServer();
    private final RealChannel channel = new RealChannel();
    /** What the host's login callback got: code and JSON. */
    private final List<String> results = new ArrayList<>();
    /**
     * The live login screen, destroyed by open and tearDown so that at most one is up at a time.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        LoginManager.getInstance().setCurrentUser(null);
        // The JSON config gives the channel a platform id and key.
        channel.init(RuntimeEnvironment.getApplication(), "{\"toutiaoPlatformId\":\"2\",\"toutiaoPlatformKey\":\"tt-key\"}", (code, msg) -> null);
        forgetAccounts();
    }

    /** The account database outlives a test: each starts and leaves a device where nobody logged in. */
    private static void forgetAccounts() {
        UserInfoDao accounts = DatabaseManager.getInstance().getDatabase().getUserInfoDao();
        for (UserInfoData account : accounts.loadAll()) {
            // Each stored account row is deleted one by one; the idle afterwards runs any work
            // those deletes posted.
            accounts.delete(account);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean stored(long userId) {
        // True only when exactly one row holds this user id.
        return DatabaseManager.getInstance().getDatabase().getUserInfoDao().countByUserId(userId) == 1;
    }

    @After
    public void tearDown() {
        // The login panel's popup window is taken down when the screen goes.
        if (login != null) {
            login.pause().stop().destroy();
        }
        forgetAccounts();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            // Unlike a plain idle, idleFor also moves the looper's clock 20 ms ahead each round,
            // so delayed posts fire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Lets the host make the call that opens a login screen, and opens the screen it starts. */
    private LoginActivity open(Consumer<Activity> call) throws Exception {
        if (login != null) {
            // The earlier screen is destroyed before a new host starts the next one.
            login.pause().stop().destroy();
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        call.accept(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the SDK call started, from which LoginActivity is built.
        Intent started = shadowOf(host).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, started).setup();
        return login.get();
    }

    private LoginActivity openLoginPanel() throws Exception {
        LoginActivity activity = open(host -> channel.login(host, (code, json) -> {
            results.add(code + " " + json);
            return null;
        }));
        // After the phone field appears, the agreement box is ticked, so the following steps start
        // with it agreed.
        waitFor(() -> activity.findViewById(R.id.et_phone_number) != null);
        ((CheckBox) activity.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        return activity;
    }

    /** The login panel once an account logged in here: the automatic login of that account shows. */
    private LoginActivity openLoginPanelAgain() throws Exception {
        LoginActivity activity = open(host -> channel.login(host, (code, json) -> {
            results.add(code + " " + json);
            return null;
        }));
        // bt_change_account appears on the screen for a returning account.
        waitFor(() -> activity.findViewById(R.id.bt_change_account) != null);
        return activity;
    }

    /** Types the number on the login panel, goes on and waits for the code the page sends. */
    private LoginActivity sendCode() throws Exception {
        LoginActivity activity = openLoginPanel();
        ((CustomEditText) activity.findViewById(R.id.et_phone_number)).getEtInput().setText(MOBILE);
        activity.findViewById(R.id.btn_next_step).performClick();
        // The server records the code it sent for a number; a non-null value means the request
        // reached it.
        waitFor(() -> server.sentCode(MOBILE) != null);
        return activity;
    }

    private static void typeCode(LoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edit_text_view)).setText(code);
    }

    /** Fills in the real-name page that follows a new account's login; the host hears of the login then. */
    private void verifyRealName(LoginActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.et_real_name) != null);
        ((EditText) activity.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_real_id)).setText("110105198001011238");
        activity.findViewById(R.id.btn_ok).performClick();
        // In these flows the host's callback arrives only after the real-name step.
        waitFor(() -> !results.isEmpty());
    }

    @Test
    public void phoneCodeLogsIn() throws Exception {
        LoginActivity activity = sendCode();
        typeCode(activity, server.sentCode(MOBILE));
        waitFor(() -> LoginManager.getInstance().getCurrentUser() != null);
        TTUserInfo user = LoginManager.getInstance().getCurrentUser();
        assertEquals(2, user.getUserType());
        assertTrue(user.getMobile().endsWith(MOBILE.substring(7)));
        // The new account must also be saved in the local database.
        waitFor(() -> stored(user.getUserId()));
        // A new account is not verified yet: the real-name page comes before the host hears of it.
        assertTrue(results.isEmpty());
        verifyRealName(activity);
        // The result starts with code 0, and its JSON carries the user id.
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
        assertTrue(results.get(0), results.get(0).contains(String.valueOf(user.getUserId())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastAccountLogsInByItself() throws Exception {
        LoginActivity activity = sendCode();
        typeCode(activity, server.sentCode(MOBILE));
        verifyRealName(activity);
        long userId = LoginManager.getInstance().getCurrentUser().getUserId();

        LoginActivity again = openLoginPanelAgain();
        assertTrue(again.findViewById(R.id.bt_change_account).isShown());
        // No taps are made: the second result arrives once the automatic login completes.
        waitFor(() -> results.size() == 2);
        // The first two characters must be exactly "0 ".
        assertEquals("0 ", results.get(1).substring(0, 2));
        assertTrue(results.get(1), results.get(1).contains(String.valueOf(userId)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void changeAccountListsTheAccountAndDeleteRemovesIt() throws Exception {
        LoginActivity activity = sendCode();
        typeCode(activity, server.sentCode(MOBILE));
        verifyRealName(activity);
        String mobile = LoginManager.getInstance().getCurrentUser().getMobile();

        LoginActivity again = openLoginPanelAgain();
        again.findViewById(R.id.bt_change_account).performClick();
        waitFor(() -> again.getSupportFragmentManager()
                .findFragmentById(R.id.my_nav_host_fragment) instanceof SwitchAccountFragment);
        // The phone account is the one shown, by its number.
        waitFor(() -> mobile.equals(((TextView) again.findViewById(R.id.tv_nickname)).getText().toString()));
        // Opening the switch screen did not log in again, so the host still has one result.
        assertEquals(1, results.size());

        // The history list deletes it after the confirm.
        long userId = LoginManager.getInstance().getCurrentUser().getUserId();
        // Tapping the current account opens a popup window holding the history list.
        again.findViewById(R.id.rl_current_acount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ry_history_account);
        history.measure(0, 0);
        // The list is laid out by hand so that its rows exist before getChildAt is called.
        history.layout(0, 0, 1000, 1000);
        // Row 0 is the only stored account; deleting it needs the dialog's btn_enter.
        history.getChildAt(0).findViewById(R.id.img_delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        waitFor(() -> !stored(userId));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity activity = sendCode();
        // Types "0000", or "1111" if "0000" was the code really sent, so the typed code never
        // matches.
        typeCode(activity, "0000".equals(server.sentCode(MOBILE)) ? "1111" : "0000");
        // after the page's own "code sent" toast
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginManager.getInstance().getCurrentUser());
    }

    @Test
    public void numberWithOtherThanDigitsGetsNoCode() throws Exception {
        LoginActivity activity = openLoginPanel();
        ((CustomEditText) activity.findViewById(R.id.et_phone_number)).getEtInput().setText("1380000123a");
        activity.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.sentCode("1380000123a"));
    }

    private TTUserInfo loginAsVisitor() throws Exception {
        LoginActivity activity = openLoginPanel();
        RecyclerView ways = activity.findViewById(R.id.recyclerview);
        // Position 0 of the login ways is the visitor login, as the order noted in
        // webAuthorizationLogsIn shows.
        ways.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> LoginManager.getInstance().getCurrentUser() != null);
        TTUserInfo visitor = LoginManager.getInstance().getCurrentUser();
        waitFor(() -> stored(visitor.getUserId()));
        waitFor(() -> !results.isEmpty());
        assertTrue(activity.isFinishing());
        return visitor;
    }

    @Test
    public void visitorLogsIn() throws Exception {
        TTUserInfo visitor = loginAsVisitor();
        // Type 1 is a visitor, while the phone logins above give 2.
        assertEquals(1, visitor.getUserType());
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
    }

    @Test
    public void visitorUpgradesWithPhone() throws Exception {
        TTUserInfo visitor = loginAsVisitor();
        LoginActivity activity = open(host -> ServiceManager.get().getService(ITTAccountService.class)
                .openVisitorUpgradePanel(host, 1, "other", false));
        waitFor(() -> activity.findViewById(R.id.et_phone_number) != null);
        ((CheckBox) activity.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(MOBILE);
        activity.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> server.sentCode(MOBILE) != null);
        typeCode(activity, server.sentCode(MOBILE));
        // Waits until the user type is no longer the visitor's 1.
        waitFor(() -> LoginManager.getInstance().getCurrentUser().getUserType() != 1);
        assertEquals("phone", LoginTypeHelper.toLoginWayName(LoginManager.getInstance().getCurrentUser().getUserType()));
        // The upgrade keeps the same user id, so the account changes in place.
        assertEquals(visitor.getUserId(), LoginManager.getInstance().getCurrentUser().getUserId());
        assertTrue(LoginManager.getInstance().getCurrentUser().getMobile().endsWith(MOBILE.substring(7)));
    }

    @Test
    public void standAlonePhoneLoginLogsIn() throws Exception {
        LoginActivity activity = open(host -> ServiceManager.get().getService(ITTAccountService.class)
                .openStandAlonePhoneLoginPanel(host, null, new ICallback<TTUserInfoResult>() {
                    @Override
                    public void onSuccess(TTUserInfoResult result) {
                        // Recorded as "code userId", which the final assert compares with "0 "
                        // plus the id.
                        results.add(result.code + " " + result.data.getUserId());
                    }

                    @Override
                    public void onFailed(TTUserInfoResult result) {
                        results.add("failed");
                    }
                }));
        waitFor(() -> activity.findViewById(R.id.et_phone_number) != null);
        ((CheckBox) activity.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(MOBILE);
        activity.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> server.sentCode(MOBILE) != null);
        typeCode(activity, server.sentCode(MOBILE));
        waitFor(() -> LoginManager.getInstance().getCurrentUser() != null);
        TTUserInfo user = LoginManager.getInstance().getCurrentUser();
        assertTrue(user.getMobile().endsWith(MOBILE.substring(7)));
        waitFor(() -> stored(user.getUserId()));
        verifyRealName(activity);
        assertEquals("0 " + user.getUserId(), results.get(0));
    }

    @Test
    public void agreementTitleOpensTheAgreementPage() throws Exception {
        LoginActivity activity = openLoginPanel();
        TextView text = activity.findViewById(R.id.tv_content_protocol);
        Spanned content = (Spanned) text.getText();
        String title = activity.getString(R.string.gsdk_account_user_center_user_agreement);
        int at = content.toString().indexOf(title);
        // Takes the first ClickableSpan over the title text; if the title were missing, indexOf
        // would give -1 and the lookup would fail.
        content.getSpans(at, at + title.length(), ClickableSpan.class)[0].onClick(text);
        waitFor(() -> activity.findViewById(R.id.rb_one) != null);
        assertEquals(title, ((RadioButton) activity.findViewById(R.id.rb_one)).getText().toString());
        WebView page = findWebView(activity.findViewById(R.id.webview_parent));
        // The page must load exactly the agreement URL from the account settings.
        assertEquals(SettingsManager.obtain(AccountSettings.class).getAccountConfig().getUserAgreementUrl(),
                shadowOf(page).getLastLoadedUrl());
        activity.findViewById(R.id.img_close).performClick();
        // Closing the agreement page brings back the phone login panel.
        waitFor(() -> activity.findViewById(R.id.et_phone_number) != null);
    }

    private static WebView findWebView(View view) {
        // Depth-first in child order; returns the first WebView found, or null when there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webAuthorizationLogsIn() throws Exception {
        // The auth.account property is set for this test only and cleared in finally, so later
        // tests do not see it.
        System.setProperty("auth.account", "reader01");
        try {
            LoginActivity activity = openLoginPanel();
            RecyclerView ways = activity.findViewById(R.id.recyclerview);
            // visitor, the video app, then the web authorization
            ways.scrollToPosition(2);
            waitFor(() -> ways.getLayoutManager().findViewByPosition(2) != null);
            ways.getLayoutManager().findViewByPosition(2).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(TTWebAuthorizeActivity.class.getName(), web.getComponent().getClassName());
            TTWebAuthorizeActivity page = Robolectric.buildActivity(TTWebAuthorizeActivity.class, web).setup().get();
            // The authorize page starts TTEntryActivity, and building that activity from its
            // intent completes the login.
            Robolectric.buildActivity(TTEntryActivity.class, shadowOf(page).getNextStartedActivity()).setup();
            waitFor(() -> LoginManager.getInstance().getCurrentUser() != null);
            // The user type must equal the login type that LoginTypeHelper maps for that channel.
            assertEquals(LoginTypeHelper.toLoginType(LoginChannel.Toutiao), LoginManager.getInstance().getCurrentUser().getUserType());
        } finally {
            System.clearProperty("auth.account");
        }
    }
}
