/*
 * Tests RealChannel's host-facing real-name check against a local backend. setUp binds an A/B
 * service carrying customer service contacts and initialises the engine and the channel. It then
 * logs in through the channel and a visitor login, waits for code 0, and clears the results. Each
 * test calls realNameVerify and drives the LoginActivity built from the started intent: one test
 * fills in the form and checks the verified answer and a refused second call, and the other opens
 * the customer service panel. tearDown undoes the event bus registrations, the binding and the
 * server URL.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.arch.lifecycle.LiveData;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.channel.RealChannel;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.abtest.api.CustomerServiceConfig;
import com.bytedance.ugame.module.abtest.api.IABTestService;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** The host's real-name check: RealChannel.realNameVerify opens the real-name screen of a logged-in player. */
@RunWith(RobolectricTestRunner.class)
public class RealChannelRealNameTest {
    private final BackendServer server = new BackendServer();
    private final RealChannel channel = new RealChannel();
    /**
     * Each callback appends its code and JSON as one line, so the prefix "0 " or "1 " shows the
     * code.
     */
    private final List<String> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // the host hands in its A/B service with the customer service's contacts
        CustomerServiceConfig contacts = new CustomerServiceConfig();
        contacts.contractPhone = "010-12345678";
        contacts.contractEmail = "help@game.example";
        contacts.onlineServiceTime = "9:00-21:00";
        // A supplier is bound and committed, so the service hands back the contacts built above;
        // getPaySettings answers null.
        ServiceManager.get().bind(IABTestService.class, () -> new IABTestService() {
            @Override
            public PayConfig getPaySettings() {
                return null;
            }

            @Override
            public CustomerServiceConfig getCustomerServiceConfig() {
                return contacts;
            }
        }).commit();
        // The server URL is set before the engine and the channel are initialised.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        channel.init(RuntimeEnvironment.getApplication(), "{}", (code, msg) -> null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        channel.login(host, (code, json) -> { results.add(code + " " + json); return null; });
        // next() idles so that the login call's activity start is recorded, and the LoginActivity
        // is then built from that intent.
        ActivityController<LoginActivity> panel = Robolectric.buildActivity(LoginActivity.class, next()).setup();
        // the panel's visitor login, handed on as the login screen hands on its result
        VisitorLogin.logIn();
        waitFor(() -> !results.isEmpty());
        // The host's login callback must report code 0 before the real-name tests run.
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
        panel.get().finish();
        // The login panel is finished and taken through its lifecycle so it does not linger beside
        // the real-name page.
        panel.pause().stop().destroy();
        results.clear();
    }

    @After
    public void tearDown() {
        // the channel's init registered these with the event bus: a later test's process has none
        for (Object subscriber : new Object[] {ServiceManager.get().getService(IPopupService.class),
                ServiceManager.get().getService(ITTAccountService.class)}) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Rebinding a supplier that answers null leaves no contacts service for the next test.
        ServiceManager.get().bind(IABTestService.class, () -> null).commit();
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Idles in 20 ms steps for up to 250 rounds, about five seconds, then asserts the condition,
     * so a timeout fails the test here.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void nameAndIdNumberVerifyAndTheHostHearsZero() throws Exception {
        channel.realNameVerify(host, 0, (code, json) -> { results.add(code + " " + json); return null; });
        ActivityController<LoginActivity> verify = Robolectric.buildActivity(LoginActivity.class, next()).setup();
        LoginActivity page = verify.get();
        // The real-name fields appear only once the page has loaded, so the test waits for them.
        waitFor(() -> page.findViewById(R.id.et_real_name) != null);
        ((EditText) page.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) page.findViewById(R.id.et_real_id)).setText("11010519491231002X");
        page.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
        // Once the given ID number is verified, the channel reports age type 18.
        assertEquals(18, channel.getAgeType());
        assertTrue(page.isFinishing());
        verify.pause().stop().destroy();

        // a verified player is not asked again
        results.clear();
        channel.realNameVerify(host, 0, (code, json) -> { results.add(code + " " + json); return null; });
        // This time the callback answers before any idling, with code 1 and -1202 in its JSON.
        assertTrue(results.get(0), results.get(0).startsWith("1 ") && results.get(0).contains("-1202"));
    }

    @Test
    public void theRealNamePagesCustomerServiceLinkShowsTheHostsPhoneMailAndHours() throws Exception {
        channel.realNameVerify(host, 0, (code, json) -> null);
        ActivityController<LoginActivity> verify = Robolectric.buildActivity(LoginActivity.class, next()).setup();
        LoginActivity page = verify.get();
        waitFor(() -> page.findViewById(R.id.real_name_service) != null);
        TextView service = page.findViewById(R.id.real_name_service);
        ((Spanned) service.getText()).getSpans(0, service.length(), ClickableSpan.class)[0].onClick(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("010-12345678", ((TextView) page.findViewById(R.id.tv_customer_service_phone)).getText().toString());
        assertEquals("help@game.example", ((TextView) page.findViewById(R.id.tv_customer_service_email)).getText().toString());
        // The hours appear after the page's own label and are taken from onlineServiceTime.
        assertEquals("在线时间：9:00-21:00", ((TextView) page.findViewById(R.id.tv_customer_service_time)).getText().toString());
        page.finish();
        verify.pause().stop().destroy();
    }
}
