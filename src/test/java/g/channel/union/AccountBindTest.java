/*
 * Drives a phone bind for a visitor against BackendServer, which serves on a free port set as the
 * SDK server URL. The passport send and authorize endpoints are called directly with OkHttp, using
 * sentCode to read back the code the server issued. The resulting authorization code goes to
 * AccountManagementViewModel with the visitor token and user_type 4. The same request sent again
 * must come back with a non-zero code.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.accountmanager.viewmodel.AccountManagementViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

/**
 * Binding a phone to a visitor through the account management view model: the passport's code is
 * sent and checked first (by hand here: its client tasks belong to the login pages), then the
 * authorization code binds the phone once.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        // start(0) returns the chosen port; tearDown clears the URL again so it does not outlive
        // the server.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
    }

    @After
    public void tearDown() {
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static UserInfoResponse loaded(LiveData<Resource<UserInfoResponse>> data) throws Exception {
        Observer<Resource<UserInfoResponse>> observer = value -> { };
        data.observeForever(observer);
        // Polls up to 250 times with 20 ms sleeps (about 5 s) while the value is null or LOADING.
        // The empty observer exists only to make the LiveData active.
        for (int i = 0; i < 250 && (data.getValue() == null || data.getValue().status == Resource.Status.LOADING); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        data.removeObserver(observer);
        // A resource without data fails here, so a finished resource passes only if it carries
        // data.
        assertTrue(data.getValue() != null && data.getValue().data != null);
        return data.getValue().data;
    }

    private JsonObject passport(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields holds name/value pairs in order; an odd count throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // Only the data object of the JSON reply is returned.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void visitorBindsAPhoneWithTheCheckedCodeOnce() throws Exception {
        LoginViewModel login = new LoginViewModel(new UserInfoRepository());
        login.clearUserInfo();
        // After clearUserInfo, the user-info result is expected to deliver a visitor account with
        // user type 1.
        UserInfoData visitor = loaded(login.getUserInfoResult()).data;
        assertEquals(1, visitor.userType);

        String mobile = "13800138000";
        passport("bytedance_open/open/send_code", "mobile", mobile);
        String auth = passport("bytedance_open/open/mobile_bind_authorize", "mobile", mobile,
                "code", server.sentCode(mobile)).get("code").getAsString();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", visitor.token);
        params.put("code", auth);
        params.put("user_type", 4);
        AccountManagementViewModel account = new AccountManagementViewModel();
        account.setRequestParams(params);
        UserInfoResponse bound = loaded(account.getLoginResult());
        assertEquals(0, bound.code);
        // Only the last four digits of the mobile are compared.
        assertTrue(bound.data.mobile.endsWith("8000"));
        assertEquals(4, bound.data.userType);

        // A fresh copy with the same token and code is sent again. The non-zero code shows an
        // authorization code binds once.
        account.setRequestParams(new HashMap<>(params));
        UserInfoResponse again = loaded(account.getLoginResult());
        assertNotEquals(0, again.code);
    }
}
