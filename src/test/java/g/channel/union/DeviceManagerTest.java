/*
 * Exercises the personal centre's device list against a local BackendServer with a visitor logged
 * in. loginOnAnotherPhone posts the current token straight to the backend's auto_login with a
 * second device id, which gives the account two devices. The test then opens DeviceManagerPage,
 * checks the local row and the other row, and removes the other one through its confirm dialog. It
 * reopens the page to see that the backend itself now lists one device. waitFor drives the main
 * looper while the network replies arrive.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

/** The device list of the personal centre: the account's login devices, and another one removed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        // start(0) returns the port the server took, and the URL is built from it.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        // The visitor login supplies the current user whose token loginOnAnotherPhone reuses.
        VisitorLogin.logIn();
    }

    @After
    public void tearDown() {
        // Clears the current user, so the next test starts logged out.
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Each round idles the main looper and sleeps 20 ms, for up to 250 rounds (about five
     * seconds), so results from background threads can post back. The final assertTrue fails the
     * test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The same account logs in on another phone (its own client, straight to the backend). */
    private void loginOnAnotherPhone() throws Exception {
        // "other-phone" becomes the second device, and the list later shows it as the phone model.
        FormBody form = new FormBody.Builder().add("token", LoginManager.getInstance().getCurrentUser().getToken())
                .add("device_id", "other-phone").build();
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "sdk/usdk/account/auto_login")
                .post(form).build()).execute().body().string();
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        // A code of 0 means the backend accepted the second login; any other code stops the test
        // here.
        assertEquals(0, answer.get("code").getAsInt());
    }

    @Test
    public void otherDeviceIsListedAndRemoved() throws Exception {
        loginOnAnotherPhone();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManagerPage()).commitNow();
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView only creates item views during layout, so the list is measured and laid out
        // by hand before findViewByPosition is called.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is this phone and row 1 the other, as the asserts below require.
        View here = list.getLayoutManager().findViewByPosition(0);
        View other = list.getLayoutManager().findViewByPosition(1);
        // this phone carries the local tag and cannot be removed here
        assertEquals(View.VISIBLE, here.findViewById(R.id.tv_local_tag).getVisibility());
        assertEquals(View.GONE, here.findViewById(R.id.tv_remove_device).getVisibility());
        assertEquals("other-phone", ((TextView) other.findViewById(R.id.tv_phone_model)).getText().toString());

        other.findViewById(R.id.tv_remove_device).performClick();
        // The remove tap opens a dialog, and the latest dialog is that confirm.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_remove).performClick();
        // The local list drops to one row once the removal is answered.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // the backend lists this phone alone now
        DeviceManagerPage again = new DeviceManagerPage();
        // A new page replaces the old one, so its list comes from a fresh backend request rather
        // than from the first page's adapter.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        RecyclerView relisted = again.getView().findViewById(R.id.rv_device_list);
        waitFor(() -> relisted.getAdapter().getItemCount() == 1);
    }
}
