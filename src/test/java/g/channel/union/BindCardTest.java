/*
 * Drives adding a card from the card list through every page: card number, identity and reserved
 * mobile, SMS code, and setting a password. It also checks that a number from no supported bank is
 * refused, and counts the banks listed on each card-type tab. It reuses BankCardTest's gateway,
 * type and waitFor. Its own helpers take the place of user taps: next waits for and pops the
 * Intent a page queued, and click advances the clock before tapping. Each page is built from the
 * previous page's Intent. The outcome is read back from the server through the gateway, not from
 * the pages.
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
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.TTCJPayWithdrawService;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardFirstStepActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardSupportedBankListActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardVerifyIDActivity;
import com.android.ttcjpaysdk.paymanager.mybankcard.activity.BankCardActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordSetPasswordActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Binding a card from the card list: number, bank, identity, reserved mobile, SMS code, password. */
@RunWith(RobolectricTestRunner.class)
public class BindCardTest {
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
        // This setUp also sets a uid, unlike BankCardTest, so the pages run for a known user.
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

    /**
     * Waits until the page has queued an Intent, then removes and returns it. Peeking first leaves
     * it queued until the wait ends.
     */
    static Intent next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A click within half a second of the last one is dropped: the user takes a second. */
    static void click(Activity page, int id) {
        // Advancing the main looper one second moves its clock past the throttle's window before
        // each click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        page.findViewById(id).performClick();
    }

    static EditText field(Activity page, int container) {
        // Each input row is a container holding the same et_input child, so the field is found
        // inside the given container.
        return page.findViewById(container).findViewById(R.id.et_input);
    }

    /** The card list's add button opens the first step (card number) for a user whose mobile the wallet knows. */
    private Activity openFirstStep() throws Exception {
        // The card check registers the mobile for the user first, so the bind pages find a known
        // mobile.
        gateway("tp.cashdesk.card_check", new JSONObject().put("mobile", "13800000000"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new TTCJPayWithdrawService().startTTCJPayBankCardActivity(host, null);
        Activity list = Robolectric.buildActivity(BankCardActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Fixed pause so the list's load request answers before the add button is tapped.
        waitFor(() -> false);
        click(list, R.id.tt_cj_pay_add_bank_card_stroke);
        Intent first = next(list);
        assertEquals(BindCardFirstStepActivity.class.getName(), first.getComponent().getClassName());
        Activity step1 = Robolectric.buildActivity(BindCardFirstStepActivity.class, first).setup().get();
        waitFor(() -> false);
        return step1;
    }

    @Test
    public void aNewUserBindsACardAndSetsThePassword() throws Exception {
        Activity step1 = openFirstStep();
        EditText card = field(step1, R.id.ll_bank_card_container);
        card.setText("6222020000001234567");
        // The field regroups digits in blocks of four as they are set: the 19 digits become "6222
        // 0200 0000 1234 567".
        assertEquals("6222 0200 0000 1234 567", card.getText().toString());
        // Next is enabled only once the number is accepted, which can need the card-bin answer
        // from the server.
        waitFor(() -> step1.findViewById(R.id.tv_next_step).isEnabled());
        click(step1, R.id.tv_next_step);
        waitFor(() -> false);
        Intent second = next(step1);
        assertEquals(BindCardVerifyIDActivity.class.getName(), second.getComponent().getClassName());

        Activity step2 = Robolectric.buildActivity(BindCardVerifyIDActivity.class, second).setup().get();
        waitFor(() -> false);
        // The bank worked out from the card number is shown on the identity page.
        assertTrue(((TextView) step2.findViewById(R.id.tv_add_bank_card_card_type)).getText().toString().contains("工商银行"));
        field(step2, R.id.rl_name_container).setText("Zhang San");
        field(step2, R.id.rl_id_container).setText("11010519491231002X");
        field(step2, R.id.rl_reserved_mobile_container).setText("13800000000");
        // Next enables only when all three fields are filled and valid.
        waitFor(() -> step2.findViewById(R.id.tv_next_step).isEnabled());
        click(step2, R.id.tv_next_step);
        Intent sms = next(step2);
        assertEquals(WithdrawPwdOrSmsCodeCheckActivity.class.getName(), sms.getComponent().getClassName());

        Activity step3 = Robolectric.buildActivity(WithdrawPwdOrSmsCodeCheckActivity.class, sms).setup().get();
        waitFor(() -> false);
        // The SMS code typed is the one the server recorded for the reserved mobile.
        type(step3, server.sentCode("13800000000"));
        Intent setPwd = next(step3);
        assertEquals(PasswordSetPasswordActivity.class.getName(), setPwd.getComponent().getClassName());

        Activity step4 = Robolectric.buildActivity(PasswordSetPasswordActivity.class, setPwd).setup().get();
        waitFor(() -> false);
        // The new password is typed twice, entry then confirmation, before completing.
        type(step4, "147258");
        type(step4, "147258");
        click(step4, R.id.tv_complete);
        waitFor(() -> false);

        JSONObject info = gateway("tp.cashdesk.user_info", new JSONObject()).getJSONObject("response");
        JSONArray cards = info.getJSONArray("cards");
        assertEquals(1, cards.length());
        // The mask keeps the last four digits of the 19-digit number, "4567".
        assertEquals("****4567", cards.getJSONObject(0).getString("card_no_mask"));
        // The password status the server reports must have changed to "1" once the password was
        // set.
        assertEquals("1", info.getJSONObject("user_info").getString("pwd_status"));
    }

    @Test
    public void aCardNumberOfNoSupportedBankIsRefused() throws Exception {
        Activity step1 = openFirstStep();
        EditText card = field(step1, R.id.ll_bank_card_container);
        // A number the supported banks do not cover must leave next disabled and replace the
        // field's label with the refusal text.
        card.setText("6011000000001234");
        waitFor(() -> false);
        assertEquals(false, step1.findViewById(R.id.tv_next_step).isEnabled());
        assertEquals("暂不支持该银行卡",
                ((TextView) step1.findViewById(R.id.ll_bank_card_container).findViewById(R.id.tv_label)).getText().toString());

        // The supported-bank list: each tab shows its own card type's banks (debit ICBC and CMB, credit CMB).
        click(step1, R.id.tv_supported_bank);
        // next(step1) returns the Intent the supported-bank link queued, so the list opens from
        // this tap.
        Activity banks = Robolectric.buildActivity(BindCardSupportedBankListActivity.class, next(step1)).setup().get();
        waitFor(() -> false);
        TabLayout tabs = banks.findViewById(R.id.tabLayout);
        ViewPager pager = banks.findViewById(R.id.viewpager);
        Map<String, Integer> banksOnTab = new HashMap<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The ViewPager keeps neighbouring pages as children too. The one on screen sits
                // at currentItem × width, e.g. item 1 of a 1000 px pager has left 1000, so only
                // that child is counted.
                if (pager.getChildAt(c).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    // Each tab's count is keyed by its custom view's label text and taken as the
                    // number of rows in that page's root view.
                    banksOnTab.put(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_item_text)).getText().toString(),
                            ((ViewGroup) pager.getChildAt(c).findViewById(R.id.root_view_view_pager)).getChildCount());
                }
            }
        }
        assertEquals(Integer.valueOf(2), banksOnTab.get("储蓄卡"));
        assertEquals(Integer.valueOf(1), banksOnTab.get("信用卡"));
    }
}
