/*
 * Logs in against BackendServer through the login, secondary-login and switch-account view models
 * and their repositories. await observes a LiveData forever and polls a done condition while
 * draining the main looper; loaded builds on it, requiring a settled SUCCESS resource.
 * visitorLogin creates a fresh visitor on each call. The auto-login tests resend it with its token
 * intact or altered. The history test saves two visitors through the user DAO with set login
 * times, then checks list order and removal.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.SecondaryLoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.switchaccount.viewmodel.SwitchAccountViewModel;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Visitor login, automatic login of a stored account and the account history list, through the
 * login view models and repositories against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
    }

    @After
    public void tearDown() {
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Up to 1000 rounds of 20 ms (about 20 s). On timeout it returns whatever value is current
     * instead of failing, leaving the check to the caller.
     */
    private static <T> T await(LiveData<T> data, Callable<Boolean> done) throws Exception {
        Observer<T> observer = value -> { };
        data.observeForever(observer);
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        data.removeObserver(observer);
        return data.getValue();
    }

    private static UserInfoResponse loaded(LiveData<Resource<UserInfoResponse>> data) throws Exception {
        // Done once a value exists and has left LOADING; loaded then requires SUCCESS, so ERROR
        // fails here.
        Resource<UserInfoResponse> r = await(data, () -> data.getValue() != null && data.getValue().status != Resource.Status.LOADING);
        assertEquals(Resource.Status.SUCCESS, r.status);
        return r.data;
    }

    private UserInfoData visitorLogin() throws Exception {
        LoginViewModel login = new LoginViewModel(new UserInfoRepository());
        login.clearUserInfo();
        UserInfoResponse visitor = loaded(login.getUserInfoResult());
        assertEquals(0, visitor.code);
        return visitor.data;
    }

    @Test
    public void visitorLoginThenAutoLoginOfTheStoredAccount() throws Exception {
        UserInfoData visitor = visitorLogin();
        assertEquals(1, visitor.userType);
        assertNotNull(visitor.token);

        SecondaryLoginViewModel auto = new SecondaryLoginViewModel(new LoginRepositoryImpl());
        auto.setUserInfoData(visitor);
        UserInfoResponse again = loaded(auto.getLoginResult());
        assertEquals(0, again.code);
        assertEquals(visitor.userId, again.data.userId);
    }

    @Test
    public void autoLoginWithAnExpiredTokenIsRefused() throws Exception {
        UserInfoData visitor = visitorLogin();
        // Appending a character yields a token the server never issued, so auto-login must answer
        // with a non-zero code.
        visitor.token = visitor.token + "x";

        SecondaryLoginViewModel auto = new SecondaryLoginViewModel(new LoginRepositoryImpl());
        auto.setUserInfoData(visitor);
        UserInfoResponse refused = loaded(auto.getLoginResult());
        assertNotEquals(0, refused.code);
    }

    @Test
    public void historyListShowsNewestFirstAndDeleteRemovesTheAccount() throws Exception {
        UserInfoData first = visitorLogin();
        // Login times 1 and 2 fix the expected order: the later login is listed first.
        first.loginTime = 1;
        UserInfoData second = visitorLogin();
        second.loginTime = 2;
        // Both accounts are saved straight through the DAO, so the history list is expected to
        // show exactly these two.
        DatabaseManager.getInstance().getDatabase().getUserInfoDao().saveUser(first);
        DatabaseManager.getInstance().getDatabase().getUserInfoDao().saveUser(second);

        SwitchAccountViewModel accounts = new SwitchAccountViewModel(new AccountRepositoryImpl());
        // resetRefreshTrigger is called before getAccountList, whose value is then awaited until
        // it holds both accounts.
        accounts.resetRefreshTrigger();
        LiveData<Resource<List<UserInfoData>>> list = accounts.getAccountList();
        Resource<List<UserInfoData>> shown = await(list, () -> list.getValue() != null && list.getValue().data != null && list.getValue().data.size() == 2);
        assertEquals(second.userId, shown.data.get(0).userId);
        assertEquals(first.userId, shown.data.get(1).userId);

        // Once the selection reports SUCCESS, the list is awaited until one entry remains, which
        // must be the first account.
        accounts.selectAccount(second);
        await(accounts.getSelectedAccountInfo(), () -> accounts.getSelectedAccountInfo().getValue() != null
                && accounts.getSelectedAccountInfo().getValue().status == Resource.Status.SUCCESS);
        // The first await left a value with data, so this condition reads data directly.
        shown = await(list, () -> list.getValue().data.size() == 1);
        assertEquals(1, shown.data.size());
        assertEquals(first.userId, shown.data.get(0).userId);
    }
}
