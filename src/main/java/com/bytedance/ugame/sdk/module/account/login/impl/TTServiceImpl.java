/*
 * Runs a third-party authorization for a login channel and turns its result into a login or a
 * bind. start and startWithCallback configure AuthClientFactory, then send the request through the
 * installed app or an activity. Each stores its callback in a static field. onResponse gets the
 * result. A bind callback receives the auth code directly. For a login, the code is exchanged
 * through passportClient, and LoginCallback reports the outcome, may open the bind-phone page, and
 * clears the shared state. platform, both callbacks and pendingActivity are static, so every
 * instance shares them, and each constructor overwrites platform.
 */
package com.bytedance.ugame.sdk.module.account.login.impl;


import g.channel.union.R;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.ralrino.sdk.module.account.login.ui.TTEntryActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.AuthViewModel;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import g.channel.union.CodeResponse;
import g.channel.union.BaseResponse3;
import g.channel.union.ApiClient;
import g.channel.union.ApiCallback;
import g.channel.union.ServiceFactory;
import g.channel.union.AuthClientFactory;
import g.channel.union.AuthApi;
import g.channel.union.LoginErrorInfo;
import g.channel.union.AuthCallback;
import g.channel.union.LoginPlatform;
import g.channel.union.TTAuthService;
import g.channel.union.LoginChannel;
import g.channel.union.LoginConstants;
import g.channel.union.AuthBindPhoneFragment;
import g.channel.union.LoginMonitor;
import g.channel.union.LoginEventReporter;
import g.channel.union.Navigator;
import g.channel.union.NavigatorRegistry;
import g.channel.union.AuthConfig;
import g.channel.union.BaseAuthResponse;
import g.channel.union.BaseAuthRequest;
import g.channel.union.AuthModel;

import timber.log.Timber;

public class TTServiceImpl extends AuthViewModel implements TTAuthService {

    private static final String TAG = "account-platform";

    /**
     * Static, so the most recently constructed instance decides the channel's app name, channel
     * code and package name for all instances.
     */
    private static LoginChannel platform;
    private String entryActivityName = TTEntryActivity.class.getName();
    private ApiClient passportClient;

    /**
     * Set by start or setLoginCallback; cleared once a login attempt ends in success or failure.
     */
    private static AuthCallback loginCallback;
    /**
     * Set by startWithCallback and cleared after a success, or after a failure that carries a
     * message.
     */
    private static LoginPlatform.BindCallback authCallback;

    private static final String errorCodeNone = "-1";
    /**
     * Set only by start and used by LoginCallback to open the bind-phone page; cleared when a
     * login ends.
     */
    private static Activity pendingActivity;
    /**
     * Stamped just before the passport request; LoginCallback subtracts it to report the login
     * duration.
     */
    private long loginStartTime;

    public TTServiceImpl(@NonNull Application application) {
        super(application);
        passportClient = ServiceFactory.createRequestService(application);
        // Without a channel argument, the default channel constant is used.
        platform = LoginChannel.Toutiao;
    }

    public TTServiceImpl(@NonNull Application application, LoginChannel platform) {
        super(application);
        passportClient = ServiceFactory.createRequestService(application);
        TTServiceImpl.platform = platform;
    }

    public static AuthCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(AuthCallback loginCallback) {
        TTServiceImpl.loginCallback = loginCallback;
    }

    @Override
    public void start(Activity activity, AuthCallback callback) {
        pendingActivity = activity;
        // Records the calling Activity's class on TTEntryActivity.
        TTEntryActivity.serviceClass = activity.getClass();      // 记录回调的Activity
        boolean init;
        // The platform app name comes first and LoginConstants.UiConfig.uiText4 second. With neither,
        // or if setConfig fails, no request is made.
        if (!TextUtils.isEmpty(platform.getAppName())) {
            init = AuthClientFactory.setConfig(new AuthConfig(platform.getAppName()));
        } else if (!TextUtils.isEmpty(LoginConstants.UiConfig.uiText4)) {
            init = AuthClientFactory.setConfig(new AuthConfig(LoginConstants.UiConfig.uiText4));
        } else {
            init = false;
        }
        // If no AuthApi is created, nothing is launched, but the callback is still stored.
        if (init) {
            AuthApi authApi = AuthClientFactory.createAuthApi(activity);
            if (authApi != null) {

                // Authorizes through the installed app when present, otherwise through an
                // activity.
                if (authApi.isAppInstalled()) {
                    authApi.authorize(buildAuthRequest());
                } else {
                    authApi.authorizeViaActivity(buildAuthRequest());
                }
            }
            // The result arrives later through onResponse, which reads this field.
            TTServiceImpl.loginCallback = callback;
        } else {
            // The toast and the failure report need an app context; in this branch the given
            // callback is neither stored nor called.
            if (SdkCoreData.getInstance().getAppContext() != null) {
                ToastUtils.show(SdkCoreData.getInstance().getAppContext(), "初始化失败");
                LoginMonitor.reportAuthLoginFail(-100001, errorCodeNone, "初始化失败", "toutiao", "passport_less_key");
            }
        }
    }

    @Override
    public void startWithCallback(final Activity activity, LoginPlatform.BindCallback callback) {
        TTEntryActivity.serviceClass = activity.getClass();      // 记录回调的Activity
        boolean init;
        if (!TextUtils.isEmpty(platform.getAppName())) {
            init = AuthClientFactory.setConfig(new AuthConfig(platform.getAppName()));
        } else if (!TextUtils.isEmpty(LoginConstants.UiConfig.uiText4)) {
            init = AuthClientFactory.setConfig(new AuthConfig(LoginConstants.UiConfig.uiText4));
        } else {
            init = false;
        }
        if (init) {
            AuthApi authApi = AuthClientFactory.createAuthApi(activity);
            if (authApi != null) {
                if (authApi.isAppInstalled()) {
                    authApi.authorize(buildAuthRequest());
                } else {
                    authApi.authorizeViaActivity(buildAuthRequest());
                }
            }
            TTServiceImpl.authCallback = callback;
        } else {
            if (SdkCoreData.getInstance().getAppContext() != null) {
                ToastUtils.show(SdkCoreData.getInstance().getAppContext(), "初始化失败");
                LoginMonitor.reportAuthLoginFail(-1, errorCodeNone, "初始化失败", "toutiao", "passport_less_key");
            }
        }
    }


    /**
     * The request names TTEntryActivity as the local entry that receives the result, with scope
     * "user_info" and a fixed state value.
     */
    private AuthModel.BaseAuthRequest buildAuthRequest() {
        AuthModel.BaseAuthRequest request = new AuthModel.BaseAuthRequest();
        request.callerLocalEntry = this.entryActivityName;
        request.scope = "user_info";
        request.state = "ww";
        return request;
    }


    @Override
    public void onRequest(BaseAuthRequest authRequest) {
        super.onRequest(authRequest);
    }

    @Override
    public void onResponse(BaseAuthResponse authResponse) {
        super.onResponse(authResponse);
        final AuthModel.Response response = (AuthModel.Response) authResponse;
        if (response.isSuccess()) {
            final String code = response.authCode;
            // The bind callback is checked first. When both callbacks are set, only it receives
            // the code, and the login callback stays stored.
            if (!TextUtils.isEmpty(code) && authCallback != null) {
                authCallback.onSuccess(code);
                authCallback = null;
                return;
            }
            // The code is exchanged for a login through passportClient, with the result going to
            // LoginCallback. An empty code does nothing and leaves both callbacks stored.
            if (!TextUtils.isEmpty(code) && loginCallback != null) {
                loginStartTime = System.currentTimeMillis();
                passportClient.get(
                        platform.getChannelCode(),
                        platform.getPackageName(),
                        code, "user_info", null, new LoginCallback());
            }
        } else {
            // A failure with a message goes to the bind callback first. A failure without a
            // message falls through to the login handling below, and authCallback stays stored.
            if (!TextUtils.isEmpty(authResponse.errorMsg) && authCallback != null) {
                authCallback.onFailed(authResponse.errorMsg);
                authCallback = null;
                pendingActivity = null;
                return;
            }
            // A login failure that has a message and is not a cancel shows the message and reports
            // it. A cancel shows a cancel toast when a login is pending, and an unbind-failure
            // toast otherwise.
            if (!TextUtils.isEmpty(authResponse.errorMsg) && loginCallback != null && !authResponse.isCancel()) {
                ToastUtils.show(SdkCoreData.getInstance().getAppContext(), authResponse.errorMsg);
                LoginEventReporter.reportLoginResult(false, 4, authResponse.errorCode, authResponse.errorMsg);
            } else {
                if (authResponse.isCancel()) {
                    if (loginCallback != null) {
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_three_login_cancel));
                    } else {
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_permit_unbind_fail));
                    }
                }
            }
            // Every failed result, a cancel included, ends a pending login with its code and
            // message and then clears the shared state.
            if (loginCallback != null) {
                LoginErrorInfo errorInfo = new LoginErrorInfo();
                errorInfo.errorCode = String.valueOf(authResponse.errorCode);
                errorInfo.errorMsg = authResponse.errorMsg;
                loginCallback.onAuthFailed(errorInfo);
                loginCallback = null;
                pendingActivity = null;
            }
        }
    }

    @Override
    public void onErrorIntent(@Nullable Intent resultIntent) {
        super.onErrorIntent(resultIntent);
    }

    private void showBindPhoneFragment(Activity activity, String platformName) {
        // A missing or finishing activity stops here, and then no page is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("profile_key", platformName);
        bundle.putInt("login_way", 4);
        Fragment fragment = new AuthBindPhoneFragment();
        fragment.setArguments(bundle);
        // Shown only if some screen has registered a navigator under my_nav_host_fragment, as
        // HealthActivity does.
        Navigator navigator = NavigatorRegistry.get(R.id.my_nav_host_fragment);
        if (navigator != null) {
            navigator.navigate(fragment, "AuthBindPhoneFragment");
        }

    }

    /**
     * passport登录回调
     */
    public class LoginCallback extends ApiCallback {

        protected LoginCallback() {
        }

        @Override
        public void onFailure(BaseResponse3 apiResponse, int error) {
            // Both results are cast to CodeResponse before handling.
            onLoginFailure((CodeResponse) apiResponse, error);
        }

        @Override
        public void onSuccess(BaseResponse3 apiResponse) {
            onLoginSuccess((CodeResponse) apiResponse);
        }

        public void onLoginSuccess(CodeResponse codeResponse) {
            // A null response returns without clearing the static callback or activity.
            if (codeResponse == null) return;
            // Only a successful response reaches the callback. The success report and the clearing
            // below run even when success is false.
            if (loginCallback != null && codeResponse.success) {
                Bundle bundle = new Bundle();
                bundle.putString("code", codeResponse.code);
                loginCallback.onAuthSuccess(bundle);
            }
            long loginFinishTime = System.currentTimeMillis();
            // The reported time is the finish time minus loginStartTime; a request started at 1000
            // ms and finished at 2500 ms reports 1500.
            LoginMonitor.reportAuthPassportLoginSuccess(loginFinishTime - loginStartTime, "toutiao");
            Timber.tag("gsdk_login").d("toutiao passport login success");
            TTServiceImpl.loginCallback = null;
            TTServiceImpl.pendingActivity = null;
        }

        public void onLoginFailure(CodeResponse codeResponse, int error) {

            if (codeResponse == null) return;

            String errorMsg = codeResponse.errorMsg;
            // With no server message, the toast shows a fallback text with the error code, while
            // the monitor reports still pass the original, possibly empty, message.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "授权失败, 错误码 = " + error;
            }

            Timber.tag(TAG).d(errorMsg);

            ToastUtils.show(SdkCoreData.getInstance().getAppContext(), errorMsg);
            LoginMonitor.reportAuthPassportLoginFail(-100001, error, codeResponse.errorMsg, "toutiao");
            LoginMonitor.reportAuthLoginFail(-100001, String.valueOf(error), codeResponse.errorMsg, "toutiao", "passport_fail");
            // Error 1011 opens the bind-phone page for the pending activity instead of failing the
            // login. The login callback is then cleared without being called.
            if (error == 1011) {
                TTServiceImpl.this.showBindPhoneFragment(pendingActivity, codeResponse.platformName);
            } else if (loginCallback != null) {
                LoginErrorInfo errorInfo = new LoginErrorInfo();
                errorInfo.errorCode = String.valueOf(error);
                errorInfo.body = codeResponse.body;
                loginCallback.onAuthFailed(errorInfo);
            }
            TTServiceImpl.loginCallback = null;
            TTServiceImpl.pendingActivity = null;
        }
    }
}
