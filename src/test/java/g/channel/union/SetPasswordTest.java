/*
 * Tests the password-change path of the wallet's password component against a local BackendServer.
 * openChangePassword seeds a password on the server, opens the component and types the old
 * password. It then builds the set-password page the component starts. Each test types a new
 * password twice and submits. One test stops the server before submitting and checks that the page
 * can still be closed. The other checks that a mismatched pair is refused and that a matching pair
 * replaces the password on the server.
 */
package g.channel.union;

import static g.channel.union.BankCardTest.gateway;
import static g.channel.union.BankCardTest.type;
import static g.channel.union.BankCardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.TTCJPayWithdrawService;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordComponentActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordSetPasswordActivity;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Changing the wallet password from the password component: old one, then the new one twice. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        BankCardTest.resetClickThrottle();
        server = new BackendServer();
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Map<String, String> order = new HashMap<>();
        order.put("merchant_id", "m1");
        order.put("app_id", "a1");
        order.put("uid", "u1");
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init().setRequestParams(order);
    }

    @After
    public void tearDown() throws Exception {
        BankCardTest.resetClickThrottle();
        TTCJPayUtils.getInstance().releaseAll();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("response").getString("code");
    }

    /** Sets a wallet password, verifies it and opens the page for a new one. */
    private static Activity openChangePassword() throws Exception {
        // This is the old password, typed into the component below.
        gateway("tp.cashdesk.set_pwd", new JSONObject().put("pwd", "135790"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = new TTCJPayWithdrawService().getTTCJPayPasswordComponentActivityIntent(host)
                .putExtra("TTCJPayKeyPasswordExecuteTypeParams", 1);
        Activity verify = Robolectric.buildActivity(PasswordComponentActivity.class, open).setup().get();
        waitFor(() -> false);
        type(verify, "135790");
        // peek leaves the intent queued, so getNextStartedActivity on the next line returns that
        // same intent.
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(PasswordSetPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity set = Robolectric.buildActivity(PasswordSetPasswordActivity.class, next).setup().get();
        waitFor(() -> false);
        return set;
    }

    @Test
    public void aSubmitTheNetworkFailsLeavesThePageFreeToClose() throws Exception {
        Activity set = openChangePassword();
        type(set, "147258");
        type(set, "147258");
        // Stopping the server before the click makes the submit request fail, which shows up as
        // the network-error toast.
        server.stop();
        set.findViewById(R.id.tv_complete).performClick();
        waitFor(() -> set.getString(R.string.tt_cj_pay_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // The throttle is reset after the submit click so that the back press is handled afresh.
        BankCardTest.resetClickThrottle();
        set.onBackPressed();
        // isFinishing shows that the page still accepted the back press after the failed request.
        assertTrue(set.isFinishing());
    }

    @Test
    public void theNewPasswordIsTypedTwiceAndAMismatchIsRefused() throws Exception {
        Activity set = openChangePassword();
        TextView firstTip = set.findViewById(R.id.tt_cj_pay_input_error_tip);
        type(set, "147258");
        type(set, "147259");
        // Typing 147259 as the confirmation shows the not-same tip under the input.
        assertEquals(View.VISIBLE, firstTip.getVisibility());
        assertEquals(set.getString(R.string.tt_cj_pay_pwd_not_same), firstTip.getText().toString());

        // After a mismatch the page takes a fresh pair of entries, and this matching pair is
        // accepted.
        type(set, "147258");
        type(set, "147258");
        set.findViewById(R.id.tv_complete).performClick();
        waitFor(() -> set.getString(R.string.tt_cj_pay_set_pwd_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(set.getString(R.string.tt_cj_pay_set_pwd_succeed), ShadowToast.getTextOfLatestToast());
        // The old password 135790 now gets MT1001, while the new one, signed with
        // PayUtils.signRequest, gets CD0000.
        assertEquals("MT1001", code(gateway("tp.cashdesk.check_pwd", new JSONObject().put("pwd", "135790"))));
        assertEquals("CD0000", code(gateway("tp.cashdesk.check_pwd", new JSONObject().put("pwd", PayUtils.signRequest("147258")))));
    }
}
