/*
 * Runs a Douyin authorization, then exchanges the returned auth code with the account server and
 * reports the outcome to an AuthCallback. start initializes the SDK, stores the activity and
 * callback in static fields, registers entryCallback on DouyinEntryActivity and sends the request.
 * When a code arrives, entryCallback posts it through apiService.get with a PassportAuthCallback.
 * Success passes the server's code to onAuthSuccess in a Bundle, error 1011 opens a bind-phone
 * screen, and other errors go to onAuthFailed. Except when a server response is null, these paths
 * clear the static callback and activity so a later start begins fresh.
 */
package g.channel.union;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.ralrino.sdk.module.account.login.ui.DouyinEntryActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import timber.log.Timber;

/**
 * 抖音授权登录平台
 */
public class DouyinLoginPlatform implements AuthLoginProvider {
    /**
     * Kept so that an error 1011 can open the bind-phone screen on it; set in start and cleared
     * together with loginCallback.
     */
    private static Activity currentActivity;

    /**
     * Static, so the entry callback, PassportAuthCallback, failAuth and all instances share one
     * pending callback; setLoginCallback lets outside code replace it.
     */
    private static AuthCallback loginCallback;

    private ApiClient apiService;

    public static void setLoginCallback(AuthCallback cb) {
        loginCallback = cb;
    }

    public static AuthCallback getLoginCallback() {
        return loginCallback;
    }

    private static final String TAG = "account-platform";

    private TiktokOpenApi tiktokApi;
    /**
     * Static and overwritten by each constructor; initClientKey and the code exchange read the
     * latest value.
     */
    private static LoginChannel loginPlatform;
    String callerEntry = DouyinEntryActivity.class.getName();
    private String scope = "user_info";

    private static final String noValue = "-1";

    public DouyinLoginPlatform(@NonNull Application context) {
        apiService = ServiceFactory.createRequestService(context);
        loginPlatform = LoginChannel.Aweme;
        entryCallback = new DouyinEntryActivity.LoginCallback() {
            @Override
            public void onAuthCodeReceived(String code) {
                // An empty code is dropped silently: no request is sent, and loginCallback is
                // neither called nor cleared.
                if (apiService != null && !TextUtils.isEmpty(code)) {
                    // Start time for the duration reported in onLoginSuccess.
                    loginStartTime = System.currentTimeMillis();
                    apiService.get(loginPlatform.getChannelCode(), loginPlatform.getPackageName(), code, "user_info", null, new PassportAuthCallback());
                }
            }

            @Override
            public void onAuthFinished(String errmsg, int errorCode, boolean cancel) {
                // An empty message shows nothing, even on cancel. The login callback is then told
                // of the failure.
                if (!TextUtils.isEmpty(errmsg)) {
                    if (!cancel) {
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(), errmsg);
                    } else {
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(),SdkCoreData.getInstance().getAppContext()
                            .getString(R.string.gsdk_account_three_login_cancel));
                    }
                }
                failAuth(errorCode);
            }
        };
    }

    public DouyinLoginPlatform(@NonNull Application context, LoginChannel platform) {
        apiService = ServiceFactory.createRequestService(context);
        loginPlatform = platform;
        entryCallback = new DouyinEntryActivity.LoginCallback() {
            @Override
            public void onAuthCodeReceived(String code) {
                if (apiService != null && !TextUtils.isEmpty(code)) {
                    loginStartTime = System.currentTimeMillis();
                    apiService.get(loginPlatform.getChannelCode(), loginPlatform.getPackageName(), code, "user_info", null, new PassportAuthCallback());

                }
            }

            @Override
            public void onAuthFinished(String errmsg, int errorCode, boolean cancel) {
                if (!TextUtils.isEmpty(errmsg)) {
                    if (!cancel) {
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(), errmsg);
                    } else {
                        // Same flow as the first constructor, but here the cancel text is a fixed
                        // string rather than a string resource.
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(),
                            "授权取消");
                    }
                }
                failAuth(errorCode);
            }
        };
    }

    public DouyinEntryActivity.LoginCallback entryCallback;

    // 用平台的 client key 初始化抖音开放平台 SDK，没有时使用默认配置
    private boolean initClientKey() {
        TikTokOpenConfig config = null;
        // Returns false without calling init when neither the platform app name nor uiText3 is
        // non-empty.
        if (apiService != null && !TextUtils.isEmpty(loginPlatform.getAppName())) {
            config = new TikTokOpenConfig(loginPlatform.getAppName());
        } else if (!TextUtils.isEmpty(LoginConstants.UiConfig.uiText3)) {
            config = new TikTokOpenConfig(LoginConstants.UiConfig.uiText3);
        }
        return config != null && TikTokOpenApiFactory.init(config);
    }

    @Override
    public void start(Activity activity, AuthCallback cb) {
        currentActivity = activity;
        DouyinEntryActivity.targetClass = activity.getClass();
        boolean init = initClientKey();
        if (!init) {
            if (SdkCoreData.getInstance().getAppContext() != null) {
                ToastUtils.show(SdkCoreData.getInstance().getAppContext(),"初始化失败");
                LoginMonitor.reportAuthLoginFail(-100001, noValue, "初始化失败", "douyin", "passport_less_key");
            }
            // Only the activity is cleared here; loginCallback keeps whatever it held and cb is
            // never called.
            currentActivity = null;
            return;
        }
        if (entryCallback != null) {
            tiktokApi = TikTokOpenApiFactory.create(activity, 1);
            // Stored before authorize() so the entry callback and PassportAuthCallback can reach
            // it when results arrive.
            loginCallback = cb;
            DouyinEntryActivity.callback = entryCallback;
            authorize();
        }

    }

    /**
     * Set by authorize() from isAppSupportAuthorization; both branches still send the same
     * request.
     */
    private boolean authSupported = false;

    private boolean authorize() {
        Authorization.Request request = new Authorization.Request();
        request.scope = this.scope;
        request.state = "ww";
        request.callerLocalEntry = callerEntry;
        if (tiktokApi != null) {

            if (tiktokApi.isAppSupportAuthorization()) {
                authSupported = true;
                return tiktokApi.authorize(request);
            } else {
                authSupported = false;
                return tiktokApi.authorize(request);
            }
        } else {
            ToastUtils.show(SdkCoreData.getInstance().getAppContext(),"授权失败");
        }
        return false;
    }

    /**
     * Receives the server's reply to the code exchange. Each response is cast to CodeResponse, so
     * the request must produce that type.
     */
    public class PassportAuthCallback extends ApiCallback {
        protected PassportAuthCallback() {
        }


        @Override public void onFailure(BaseResponse3 response, int code) {
            onLoginError((CodeResponse)response, code);
        }

        @Override public void onSuccess(BaseResponse3 response) {
            onLoginSuccess((CodeResponse)response);
        }

        public void onLoginSuccess(CodeResponse response) {
            // A null response returns before anything is reported, which leaves loginCallback and
            // currentActivity set.
            if (response == null) {
                return;
            }


            if (loginCallback != null) {
                Bundle data = new Bundle();
                // The caller receives the code field of the server response under the key "code",
                // not the auth code Douyin returned.
                data.putString("code", response.code);
                loginCallback.onAuthSuccess(data);

            }
            // Elapsed milliseconds since onAuthCodeReceived stamped loginStartTime; stamped at
            // 1000 and now 3500 gives 2500.
            LoginMonitor.reportAuthPassportLoginSuccess(System.currentTimeMillis() - loginStartTime, "douyin");
            Timber.tag("gsdk_login").d("douyin passport login success");
            loginCallback = null;
            currentActivity = null;
        }

        public void onLoginError(CodeResponse response, int code) {
            if (response == null) {
                return;
            }

            String errMsg = response.errorMsg;
            if (TextUtils.isEmpty(errMsg)) {
                // Fallback message: error code 40 with no server message gives "授权失败, 错误码 = 40".
                errMsg = "授权失败, 错误码 = " + code;
            }
            Timber.tag(TAG).i(errMsg);
            ToastUtils.show(SdkCoreData.getInstance().getAppContext(),errMsg);
            // Both reports pass the raw errorMsg, which may be empty even when the toast used the
            // fallback text.
            LoginMonitor.reportAuthPassportLoginFail(-100001, code, response.errorMsg, "douyin");

            LoginMonitor.reportAuthLoginFail(-100001, String.valueOf(code), response.errorMsg, "douyin", "passport_fail");

            // For 1011 the failure callback is not called; the bind-phone screen opens with
            // platformName as its profile key. The callback is still cleared below.
            if (code == 1011) {
                showBindPhone(currentActivity, response.platformName);
            } else {

                if (loginCallback != null) {
                    LoginErrorInfo errorInfo = new LoginErrorInfo();
                    errorInfo.errorCode = String.valueOf(code);
                    errorInfo.body = response.body;
                    loginCallback.onAuthFailed(errorInfo);
                }
            }
            // Cleared after either branch, so no later response can reach this callback.
            loginCallback = null;
            currentActivity = null;
        }
    }

    /**
     * Per-instance field written by the entry callback and read when the exchange succeeds.
     */
    private long loginStartTime;

    /**
     * Tells the login callback that authorization ended without a code, then clears the statics.
     */
    private static void failAuth(int errorCode) {
        if (loginCallback != null) {
            LoginErrorInfo errorInfo = new LoginErrorInfo();
            // Unlike onLoginError, no body is set; the code is the SDK's error code as a string.
            errorInfo.errorCode = String.valueOf(errorCode);
            loginCallback.onAuthFailed(errorInfo);
        }
        loginCallback = null;
        currentActivity = null;
    }

    private void showBindPhone(Activity mActivity, String profileKey) {
        // The activity may already be null after a clear, or finishing by the time the server
        // answers; in either case nothing is shown.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("profile_key", profileKey);
        bundle.putInt("login_way", 3);
        Fragment fragment = new AuthBindPhoneFragment();
        fragment.setArguments(bundle);
        // If no navigator is registered for the nav host, the fragment is built but never shown.
        Navigator navController = NavigatorRegistry.get(R.id.my_nav_host_fragment);
        if (navController != null) {
            navController.navigate(fragment, "AuthBindPhoneFragment");
        }
    }
}
