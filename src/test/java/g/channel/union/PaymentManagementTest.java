/*
 * Builds the payment management screen under Robolectric and follows one of its rows. The list
 * must hold six rows, and the row at position 1 must carry the transaction records label. Clicking
 * that row must start the web page activity with the URL extra the test expects.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.mybankcard.activity.PaymentManagementActivity;
import com.android.ttcjpaysdk.web.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagementTest {

    @Test
    public void pageListsItsRowsAndARowOpensItsPage() {
        Activity activity = Robolectric.buildActivity(PaymentManagementActivity.class).setup().get();
        // Idles the main looper so that work posted during setup has run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.tt_cj_pay_payment_management_listview);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tt_cj_pay_payment_management_root_view)).getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the click below reaches that
        // row's own listener.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("交易记录", ((TextView) row.findViewById(R.id.tt_cj_pay_left_view)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://", next.getStringExtra(H5Activity.KEY_URL));
    }
}
