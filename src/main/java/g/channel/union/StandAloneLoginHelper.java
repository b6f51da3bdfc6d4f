/*
 * Performs a visitor login in two network steps. A "user_info" request first returns a code, which
 * is then passed to LoginManager.loginWithCode on the Visitor channel. Both outcomes of the second
 * step go through handleLoginResponse. On success it sets the current user and posts a
 * LoginStatusEvent carrying it on the EventBus. Otherwise it posts an empty event and clears the
 * unique id and logging user info. The is_auto_login preference and timing reports follow each
 * outcome, with every duration measured from the first request.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.AppLogHelper;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 游客登录
 */
public class StandAloneLoginHelper {
    private static final String TAG = "StandAloneLoginHelper";

    /**
     * Visitor login in two steps. A request fetches a code, then loginWithCode with
     * LoginChannel.Visitor completes the login. All timings are measured from startTime.
     */
    public static void loginAsVisitor() {

        // A null app context is passed through as is; the client is created on each call.
        ApiClient apiClient = ServiceFactory.createRequestService(SdkCoreData.getInstance().getAppContext());
        final long startTime = System.currentTimeMillis();
        // The callback casts every response to CodeResponse, so the client must deliver that
        // subtype or a ClassCastException is thrown.
        apiClient.get("user_info", null, new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse3 response) {
                handleSuccess((CodeResponse) response);
            }

            @Override
            public void onFailure(BaseResponse3 response, int errorCode) {
                handleFailure((CodeResponse) response, errorCode);
            }

            public void handleSuccess(CodeResponse response) {
                // A null or unsuccessful response ends here: no event is posted, nothing is
                // reported and is_auto_login is left unchanged.
                if (response == null || !response.success) {

                    return;
                }
                // Measures the first step only; for example, if the code arrived 300 ms after
                // startTime, 300 is reported.
                final long startTimeCode = System.currentTimeMillis();
                LoginMonitor.reportVisitorPassportLoginSuccess(startTimeCode- startTime);
                final Bundle bundle = new Bundle();
                bundle.putString("code", response.code);
                final LoginPlatform.LoginCallback loginCallback = new LoginPlatform.LoginCallback() {

                    @Override
                    public void onSuccess(UserInfoResponse userInfoResponse) {
                        long startSdkTime = System.currentTimeMillis();
                        // Login way 5 is stamped on the data; the failure paths pass the same 5 to
                        // reportLoginResult.
                        if (userInfoResponse.data != null){
                            userInfoResponse.data.loginWay = 5;
                        }
                        // handleLoginResponse runs first, so the current user and event are in
                        // place before the auto-login flag is stored.
                        handleLoginResponse(userInfoResponse);
                        Context context = SdkCoreData.getInstance().getAppContext();
                        if (context != null) {
                            // Stored as true whenever this callback runs, without checking
                            // userInfoResponse.code.
                            SpUtil.setSharedPreferences("is_auto_login", true, context);
                        }
                        // The reported duration covers both steps; for example, a request sent at
                        // t and a callback at t+900 ms reports 900.
                        if (userInfoResponse.data != null)
                        LoginMonitor.reportVisitorBsdkLoginSuccess(userInfoResponse.data.userId,startSdkTime- startTime);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg, long duration) {
                        // Delegates to the two-argument form, so the duration is not used.
                        onFailed(errCode, errMsg);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // data stays null, so handleLoginResponse always takes its failure branch
                        // here, even if errCode is 0.
                        final UserInfoResponse userInfoResponse = new UserInfoResponse();
                        userInfoResponse.code = errCode;
                        userInfoResponse.message = errMsg;
                        handleLoginResponse(userInfoResponse);
                        Context context = SdkCoreData.getInstance().getAppContext();
                        if (context != null) {
                            SpUtil.setSharedPreferences("is_auto_login", false, context);
                        }

                        LoginEventReporter.reportLoginResult(true, 5, errCode, errMsg);
                        LoginMonitor.reportVisitorBsdkLoginFail(errCode,errMsg,"bsdk_fail");
                        Timber.tag(TAG).d("stand alone visitor login fail(1). errorCode = " + errCode + ", errorMsg = " + errMsg);
                    }
                };
                // No Context is passed; the code from the first step is the only credential.
                LoginManager.getInstance().loginWithCode(null, LoginChannel.Visitor, loginCallback, response.code);
            }

            public void handleFailure(CodeResponse response, int errorCode) {
                // Starts empty so the network-error fallback below can apply when the response or
                // its message is missing.
                String errMsg = "";
                if (response != null) {
                    errMsg = response.errorMsg;
                }
                // Only code -1005 with no server message gets the localized network-error text;
                // other empty messages are reported as they are.
                if (TextUtils.isEmpty(errMsg) && errorCode == -1005) {
                    errMsg = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                }
                LoginEventReporter.reportLoginResult(true, 5, errorCode, errMsg);
                Timber.tag(TAG).d("stand alone visitor login fail(2). errorCode = " + errorCode + ", errorMsg = " + errMsg);
            }
        });
    }


    /**
     * Treats a response as a login only when both conditions below hold; anything else resets the
     * user state.
     */
    private static void handleLoginResponse(UserInfoResponse response) {
        if (response == null) {
            return;
        }
        if (response.code == 0 && response.data != null) {
            UserInfoData data = response.data;
            // The user type is mapped to an auth type and passed to the log helper as a string.
            AppLogHelper.setUserInfo(data.userId, String.valueOf(AuthTypeMapper.toAuthType(data.userType)));
            LoginManager.getInstance().setCurrentUser(LoginManager.getInstance().toTTUserInfo(data));
            TTUserInfoResult result = new TTUserInfoResult();
            // Read back from LoginManager, so the event carries the converted user object rather
            // than the raw response data.
            result.data = LoginManager.getInstance().getCurrentUser();
            result.code = response.code;
            result.message = response.message;
            // Both branches post event type 10; the success branch carries a result, while the
            // failure branch sends null.
            LoginStatusEvent event = new LoginStatusEvent(result, 10);
            EventBus.getDefault().post(event);

            if (!data.isVerified) {
                // Unverified users start name verification right after the success event is
                // posted.
                HealthManager.getInstance().launchVerifyName(0);
            }
        } else {
            LoginStatusEvent event = new LoginStatusEvent(null, 10);
            EventBus.getDefault().post(event);
            // The failure branch clears the unique id and resets the log user to id 0 with an
            // empty auth type.
            GameSdkConfig.setUniqueId("");
            AppLogHelper.setUserInfo(0L, "");
        }
    }

}
