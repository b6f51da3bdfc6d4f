/*
 * Checks that twelve taps on the settings page's version row open the debug panel only when the
 * backend's app settings turn it on. Each test starts a local BackendServer, points SdkCoreData at
 * it, inits SdkEngine and binds the host API that the version row reads. tapVersionTwelveTimes
 * sets the backend flag and polls SettingsManager until the fetched config carries it, then builds
 * the More page and taps. tearDown clears the server URL and stops the server, undoing setUp.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ugame.channel.RealChannel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.rocketapi.IRocketCnApi;
import com.bytedance.ugame.rocketapi.RocketCnApi;
import com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The debug panel behind the settings page's version row, opened only where the app settings enable it. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        // the host's own API, which the settings page's version row reads
        ServiceManager.get().bind(IRocketCnApi.class, () -> new RocketCnApi(new RealChannel())).commit();
    }

    @After
    public void tearDown() {
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /** The More page's settings once the backend's app settings arrived, its version row tapped twelve times. */
    private FragmentActivity tapVersionTwelveTimes(boolean enabled) throws Exception {
        // The flag is set on the server first, so that the refetches below can bring it into the
        // local settings.
        server.setDebugPanelEnabled(enabled);
        IDebugPanelSettings settings = SettingsManager.obtain(IDebugPanelSettings.class);
        // Polls up to 250 times, 20 ms apart (about five seconds), until a config exists and its
        // dpEnabled equals the wanted value. If that never happens, the loop ends without failing,
        // and the assertions in the test decide the result.
        for (int i = 0; i < 250 && (settings.getDebugPanelConfig() == null || settings.getDebugPanelConfig().getDpEnabled() != enabled); i++) {
            SettingsManager.updateSettings();
            Thread.sleep(20);
        }
        // commitNow adds MorePage synchronously, so its views can be found at once.
        FragmentActivity drawer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        drawer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MorePage()).commitNow();
        drawer.findViewById(R.id.ll_settings).performClick();
        // Runs the work the settings click posted to the main thread, so that the version row
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View version = drawer.findViewById(R.id.layout_version);
        for (int i = 0; i < 12; i++) version.performClick();
        // Flushes whatever the twelfth click posted, such as opening the panel, before the caller
        // inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    @Test
    public void settingsEnablingItLetTheVersionRowOpenTheDebugPanel() throws Exception {
        // tv_app_id exists only once the debug panel has opened.
        assertNotNull(tapVersionTwelveTimes(true).findViewById(R.id.tv_app_id));
    }

    @Test
    public void withoutTheSettingsTheTapsShowTheVersionCodeButNoPanel() throws Exception {
        FragmentActivity drawer = tapVersionTwelveTimes(false);
        // The version name and code show whether or not the panel opens.
        assertEquals("1.3.1.0(3600)", ((TextView) drawer.findViewById(R.id.tv_version_name)).getText().toString());
        assertNull(drawer.findViewById(R.id.tv_app_id));
    }
}
