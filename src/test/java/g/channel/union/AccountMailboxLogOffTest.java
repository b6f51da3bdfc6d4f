package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ralrino.sdk.module.account.logoff.viewmodel.LogOffViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.mailbox.viewmodel.MailboxViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Binding a mailbox and logging off, for the logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountMailboxLogOffTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkConfig config = new SdkConfig();
        config.appId = "1";
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), config);
        LoginViewModel login = new LoginViewModel(new UserInfoRepository());
        login.clearUserInfo();
        LoginState.onUserInfoResponse(loaded(login.getUserInfoResult()));
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static <T> T loaded(LiveData<Resource<T>> data) throws Exception {
        Observer<Resource<T>> observer = value -> { };
        data.observeForever(observer);
        for (int i = 0; i < 250 && (data.getValue() == null || data.getValue().status == Resource.Status.LOADING); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        data.removeObserver(observer);
        assertTrue(data.getValue() != null && data.getValue().data != null);
        return data.getValue().data;
    }

    @Test
    public void mailboxBindsWithTheCodeSentToIt() throws Exception {
        MailboxViewModel mailbox = new MailboxViewModel(new MailboxRepositoryImpl());
        mailbox.setAccountKey("player@example.com");
        assertEquals(0, loaded(mailbox.getUserInfo()).code);

        mailbox.setAltAccountKey("000000".equals(server.sentCode("player@example.com")) ? "111111" : "000000");
        assertNotEquals(0, loaded(mailbox.getAltUserInfo()).code);

        mailbox.setAltAccountKey(server.sentCode("player@example.com"));
        UserInfoResponse bound = loaded(mailbox.getAltUserInfo());
        assertEquals(0, bound.code);
        assertEquals("player@example.com", bound.data.email);
    }

    @Test
    public void logOffRemovesTheAccountAndASecondTryIsRefused() throws Exception {
        LogOffViewModel logOff = new LogOffViewModel(new LogOffRepositoryImpl());
        logOff.prepareLogOff();
        BaseResponse done = loaded(logOff.getLogOffResult());
        assertEquals(0, done.code);

        logOff.prepareLogOff();
        BaseResponse refused = loaded(logOff.getLogOffResult());
        assertNotEquals(0, refused.code);
    }
}
