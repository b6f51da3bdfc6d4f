package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-click login through a carrier: the carrier SDK's token for the SIM's number, and the error
 * path when the carrier fails.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Bundle token;
    private LoginErrorInfo error;

    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onAuthSuccess(Bundle bundle) {
            token = bundle;
        }

        @Override
        public void onAuthFailed(LoginErrorInfo info) {
            error = info;
        }
    };

    @Before
    public void setUp() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
    }

    @After
    public void tearDown() {
        System.clearProperty("carrier.number");
    }

    private OneClickLoginManager telecomManager() {
        return new OneClickLoginManager(app, new EventConfig().setAppKeys("ct-app", "ct-key"));
    }

    @Test
    public void theTokenCarriesTheSimNumber() {
        System.setProperty("carrier.number", "13912345678");
        telecomManager().requestLoginToken(callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(error);
        assertEquals("telecom", token.getString("net_type"));
        assertTrue(token.getString("access_token").startsWith("telecom.13912345678."));
    }

    @Test
    public void aCarrierFailureReachesTheErrorCallback() {
        telecomManager().requestLoginToken(callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(token);
        assertEquals("80000", error.errorCode);
        assertEquals("telecom", error.carrier);
        assertEquals(3, error.requestType);
    }
}
