/*
 * Walks the wallet's forgotten-password flow page by page under Robolectric against a local
 * BackendServer, then asks the server whether the old and new passwords pass. Each test first
 * seeds the server through gateway calls with a password, an identity and a card mobile. It then
 * opens the forgot-password page from a host activity and builds each following activity from the
 * intent its predecessor started. One route goes through the bank card, its reserved mobile and an
 * SMS code to the new-password page. The other goes through name and ID, then the new password,
 * then an SMS code that is first wrong and then right.
 */
package g.channel.union;

import static g.channel.union.BankCardTest.gateway;
import static g.channel.union.BankCardTest.type;
import static g.channel.union.BankCardTest.waitFor;
import static g.channel.union.BindCardTest.click;
import static g.channel.union.BindCardTest.field;
import static g.channel.union.BindCardTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.ttcjpaysdk.paymanager.TTCJPayWithdrawService;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardFirstStepActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardVerifyIDActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.FullScreenVerificationActivity;
import com.android.ttcjpaysdk.paymanager.realname.activity.RealNameVerificationActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordSetPasswordActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** A forgotten password reset through the user's bank card and its SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The throttle is reset in both setUp and tearDown, so no test starts with click state
        // left by another.
        BankCardTest.resetClickThrottle();
        server = new BackendServer();
        // The server takes a free port, and baseUrl then hands its address to the SDK.
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Map<String, String> order = new HashMap<>();
        order.put("merchant_id", "m1");
        order.put("app_id", "a1");
        order.put("uid", "u1");
        // The pay utils are bound to the application and given merchant, app and user ids before
        // any wallet page is opened.
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init().setRequestParams(order);
    }

    @After
    public void tearDown() throws Exception {
        BankCardTest.resetClickThrottle();
        // Wallet state is released before the server URL is cleared and the server is stopped.
        TTCJPayUtils.getInstance().releaseAll();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static String code(JSONObject answer) throws Exception {
        // Reads response.code from a gateway answer. getJSONObject and getString throw if either
        // key is absent.
        return answer.getJSONObject("response").getString("code");
    }

    @Test
    public void theBankCardAndItsSmsCodeSetANewPassword() throws Exception {
        // These three calls seed the server before any page opens: password 135790, the name and
        // certificate number the real-name route matches, and 13800000000 as the mobile whose SMS
        // code the flow later reads.
        gateway("tp.cashdesk.set_pwd", new JSONObject().put("pwd", "135790"));
        gateway("tp.cashdesk.user_verify", new JSONObject().put("name", "Zhang San").put("certificate_num", "11010519491231002X"));
        gateway("tp.cashdesk.card_check", new JSONObject().put("mobile", "13800000000"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new TTCJPayWithdrawService().startTTCJPayForgotPasswordActivity(host);
        // Robolectric records activity starts instead of launching them, so each page is built by
        // hand from the intent its predecessor started.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), open.getComponent().getClassName());
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, open).setup().get();
        // A condition that never holds turns waitFor into a pause, giving the page's startup
        // requests time to answer before the next step.
        waitFor(() -> false);
        click(forgot, R.id.fl_verify_bank_info);
        Intent first = next(forgot);
        assertEquals(BindCardFirstStepActivity.class.getName(), first.getComponent().getClassName());

        Activity step1 = Robolectric.buildActivity(BindCardFirstStepActivity.class, first).setup().get();
        waitFor(() -> false);
        field(step1, R.id.ll_bank_card_container).setText("6222020000001234567");
        // Waiting for the next button to become enabled shows the page has accepted the card
        // number before the click.
        waitFor(() -> step1.findViewById(R.id.tv_next_step).isEnabled());
        click(step1, R.id.tv_next_step);
        Intent second = next(step1);
        assertEquals(BindCardVerifyIDActivity.class.getName(), second.getComponent().getClassName());

        Activity step2 = Robolectric.buildActivity(BindCardVerifyIDActivity.class, second).setup().get();
        waitFor(() -> false);
        field(step2, R.id.rl_reserved_mobile_container).setText("13800000000");
        waitFor(() -> step2.findViewById(R.id.tv_next_step).isEnabled());
        click(step2, R.id.tv_next_step);
        Intent sms = next(step2);
        assertEquals(WithdrawPwdOrSmsCodeCheckActivity.class.getName(), sms.getComponent().getClassName());

        Activity step3 = Robolectric.buildActivity(WithdrawPwdOrSmsCodeCheckActivity.class, sms).setup().get();
        waitFor(() -> false);
        // The code typed is whatever the server recorded as sent to that mobile, so the test
        // depends on no fixed code.
        type(step3, server.sentCode("13800000000"));
        Intent setPwd = next(step3);
        // The SMS page may start other activities first, and those are skipped until the
        // set-password intent appears. If none appears, setPwd becomes null and the assertion
        // below fails with NullPointerException.
        while (setPwd != null && !PasswordSetPasswordActivity.class.getName().equals(setPwd.getComponent().getClassName())) {
            setPwd = shadowOf(step3).getNextStartedActivity();
        }
        assertEquals(PasswordSetPasswordActivity.class.getName(), setPwd.getComponent().getClassName());

        Activity step4 = Robolectric.buildActivity(PasswordSetPasswordActivity.class, setPwd).setup().get();
        waitFor(() -> false);
        // The new password is typed twice, once as the entry and once as the confirmation.
        type(step4, "147258");
        type(step4, "147258");
        click(step4, R.id.tv_complete);
        waitFor(() -> false);

        // The old password was seeded in plain form and now gets MT1001. The new one matches only
        // after passing through PayUtils.signRequest, and then gets CD0000.
        assertEquals("MT1001", code(gateway("tp.cashdesk.check_pwd", new JSONObject().put("pwd", "135790"))));
        assertEquals("CD0000", code(gateway("tp.cashdesk.check_pwd", new JSONObject().put("pwd", PayUtils.signRequest("147258")))));
    }

    @Test
    public void theRealNameAndAnSmsCodeSetANewPasswordAndAWrongCodeIsRefused() throws Exception {
        gateway("tp.cashdesk.set_pwd", new JSONObject().put("pwd", "135790"));
        gateway("tp.cashdesk.user_verify", new JSONObject().put("name", "Zhang San").put("certificate_num", "11010519491231002X"));
        gateway("tp.cashdesk.card_check", new JSONObject().put("mobile", "13800000000"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new TTCJPayWithdrawService().startTTCJPayForgotPasswordActivity(host);
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> false);
        // This route picks name and phone verification instead of the bank card.
        click(forgot, R.id.fl_verify_name_and_phone);
        Intent realName = next(forgot);
        assertEquals(RealNameVerificationActivity.class.getName(), realName.getComponent().getClassName());

        Activity step1 = Robolectric.buildActivity(RealNameVerificationActivity.class, realName).setup().get();
        waitFor(() -> false);
        field(step1, R.id.rl_name_container).setText("Zhang San");
        field(step1, R.id.rl_id_container).setText("11010519491231002X");
        waitFor(() -> step1.findViewById(R.id.tv_next_step).isEnabled());
        click(step1, R.id.tv_next_step);
        // Unlike the card route, the new password is set here before any SMS code is asked for.
        Intent setPwd = next(step1);
        assertEquals(PasswordSetPasswordActivity.class.getName(), setPwd.getComponent().getClassName());

        Activity step2 = Robolectric.buildActivity(PasswordSetPasswordActivity.class, setPwd).setup().get();
        waitFor(() -> false);
        type(step2, "147258");
        type(step2, "147258");
        click(step2, R.id.tv_complete);
        Intent sms = next(step2);
        assertEquals(FullScreenVerificationActivity.class.getName(), sms.getComponent().getClassName());

        Activity step3 = Robolectric.buildActivity(FullScreenVerificationActivity.class, sms).setup().get();
        waitFor(() -> false);
        EditText code = step3.findViewById(R.id.et_verification_code);
        String sent = server.sentCode("13800000000");
        // This picks a code certain to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        final android.widget.TextView error = step3.findViewById(R.id.tv_error_tips);
        // No button is pressed here: setting the text alone makes the page check the code and fill
        // its error tip.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("验证码错误", error.getText().toString());

        // Replacing the wrong code with the sent one completes the reset, which the two password
        // checks then confirm.
        code.setText(sent);
        waitFor(() -> false);
        assertEquals("MT1001", code(gateway("tp.cashdesk.check_pwd", new JSONObject().put("pwd", "135790"))));
        assertEquals("CD0000", code(gateway("tp.cashdesk.check_pwd", new JSONObject().put("pwd", PayUtils.signRequest("147258")))));
    }
}
