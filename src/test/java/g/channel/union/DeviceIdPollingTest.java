/*
 * Checks that after the wallet's init, CashierManager holds AppLog's device id. The did is cleared
 * first so that a value left from earlier cannot pass the check, and the main looper is idled so
 * that posted polling work runs before the comparison.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdPollingTest {
    @Test
    public void theWalletGetsTheAppLogDeviceIdOnceItIsReady() {
        CashierManager.getInstance().setDid(null);
        TTCJPayUtils.getInstance().setContext(RuntimeEnvironment.getApplication()).init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppLog.getDid(), CashierManager.getInstance().getDid());
    }
}
