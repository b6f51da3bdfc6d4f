/*
 * Logs a visitor in for tests: it runs the view model's user-info request on a fresh repository,
 * drives the main looper until the result stops loading, then passes the response data to
 * LoginState.
 */
package g.channel.union;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

/** Logs a visitor in as the login panel's visitor way does: the view model's login, then LoginState. */
public final class VisitorLogin {
    private VisitorLogin() {
    }

    public static void logIn() throws InterruptedException {
        LoginViewModel login = new LoginViewModel(new UserInfoRepository());
        login.clearUserInfo();
        LiveData<Resource<UserInfoResponse>> result = login.getUserInfoResult();
        // An empty observer makes the LiveData active, which LiveData needs before any source or
        // transformation behind it delivers values.
        result.observeForever(r -> { });
        // Waits at most 250 rounds of about 20 ms, roughly 5 s, for a value that is not loading;
        // on timeout the last value is passed on as it is, and a null one throws.
        for (int i = 0; i < 250 && (result.getValue() == null || result.getValue().status == Resource.Status.LOADING); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LoginState.onUserInfoResponse(result.getValue().data);
    }
}
