/*
 * Drives the withdraw agreement activity under Robolectric with two agreements at loopback URLs.
 * open builds the activity from its own createIntent with a page type and the list, runs it
 * through setup and drains the main looper so posted UI work is done before assertions. The main
 * type lists both agreements and opens a tapped one in the web view. The detail type loads the
 * first agreement and closes with RESULT_OK on its next button. While offline it shows the network
 * error until reconnect is pressed.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawAgreementActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WithdrawAgreementTest {

    private static TTCJPayUserAgreement agreement(String title, String url) {
        TTCJPayUserAgreement a = new TTCJPayUserAgreement();
        a.title = title;
        a.content_url = url;
        return a;
    }

    private static ActivityController<WithdrawAgreementActivity> open(int type) {
        ArrayList<TTCJPayUserAgreement> list = new ArrayList<>();
        // Order matters: the detail page loads the first entry, and row 1 of the list is the
        // second.
        list.add(agreement("Withdraw terms", "http://127.0.0.1/terms"));
        list.add(agreement("Privacy", "http://127.0.0.1/privacy"));
        ActivityController<WithdrawAgreementActivity> c = Robolectric.buildActivity(WithdrawAgreementActivity.class,
                WithdrawAgreementActivity.createIntent(RuntimeEnvironment.getApplication(), type, list, true, true, false, true,
                        PayConstants.ActionType.WITHDRAW)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void listShowsTheAgreementsAndOneOpensInTheDetailPage() {
        Activity activity = open(WithdrawAgreementActivity.TYPE_MAIN).get();
        ListView list = activity.findViewById(R.id.tt_cj_pay_agreement_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 1, the "Privacy"
        // entry.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Privacy", ((TextView) row.findViewById(R.id.tt_cj_pay_agreement_desc)).getText().toString());

        row.findViewById(R.id.tt_cj_pay_agreement_layout).performClick();
        // Runs whatever the click posted before the web view is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.tt_cj_pay_webview);
        // Only the prefix is checked, because the page appends a tp_aid parameter whose value the
        // test does not fix.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/privacy?tp_aid="));
    }

    @Test
    public void agreeingClosesWithOk() {
        Activity activity = open(WithdrawAgreementActivity.TYPE_DETAIL).get();
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.tt_cj_pay_webview)).getLastLoadedUrl().startsWith("http://127.0.0.1/terms?tp_aid="));
        activity.findViewById(R.id.tt_cj_pay_agreement_detail_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow records the code given to setResult.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheNetworkErrorAndReconnectLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored. Robolectric may have none,
        // hence the connected Wi-Fi fallback further down.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the page's connectivity check sees as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = open(WithdrawAgreementActivity.TYPE_DETAIL).get();
        WebView web = activity.findViewById(R.id.tt_cj_pay_webview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tt_cj_pay_loading_error_layout).getVisibility());
        assertEquals(activity.getString(R.string.tt_cj_pay_network_error), ((TextView) activity.findViewById(R.id.tt_cj_pay_error_tip)).getText().toString());
        // A null last URL shows nothing was loaded while offline.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online != null ? online
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.tt_cj_pay_reconnect_btn).performClick();
        // The URL is read straight after the click with no looper idle, so the reload happens
        // within the click itself.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/terms?tp_aid="));
    }
}
