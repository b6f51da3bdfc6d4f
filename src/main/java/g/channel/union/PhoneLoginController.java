/*
 * Drives phone-number login and visitor-to-phone binding. It sends the number and SMS code through
 * an ApiClient, then turns the authorization code returned by the server into a login through
 * LoginManager. Each request path shows and hides the hosting LoginActivity's loading animation,
 * toggles the optional trigger view's enabled state, and publishes the outcome as the
 * LoginViewModel login result. A static CountDownTimer shared by all instances drives the
 * resend-code label, and starting a new countdown cancels the previous one. The request callbacks
 * are kept in fields so that the check-code dialog can resend a request with the same callback.
 */
package g.channel.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.view.VerificationCodeInput;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

/**
 * 手机登录控制类.
 */
public class PhoneLoginController {
    /**
     * Fixed at construction; both request methods require it to be non-empty and digits only
     * before anything is posted.
     */
    private String phoneNumber;
    /**
     * Built from the activity given to the constructor and used for every request, including
     * check-code retries.
     */
    private ApiClient requestClient;
    /**
     * Replaced on every valid loginWithCode call. A check-code retry reads this field when the
     * dialog finishes, so it reaches the newest callback.
     */
    private ApiCallback<CodeResponse> codeLoginCallback;
    /**
     * Stored so that the check-code retry inside bindVisitor can resend through the same handlers.
     */
    private ApiCallback<CodeResponse> bindCallback;
    /**
     * Static, so at most one countdown runs across all controllers; it is null when no countdown
     * is active.
     */
    public static CountDownTimer countDownTimer;

    /**
     * May be null; every UI step checks for null and isFinishing before touching it.
     */
    @Nullable
    private Activity activity;

    /**
     * 初始化手机模块参数和登录组件.
     *
     * @param phoneNumber
     * @param activity
     */
    public PhoneLoginController(String phoneNumber, Activity activity) {
        this.phoneNumber = phoneNumber;
        this.activity = activity;
        requestClient = ServiceFactory.createRequestService(activity);
    }


    /**
     * 控制重新发送短信的倒计时.
     */
    public void startCountDown(
            long billionSec, long countDownInterval, final TextView tvRetrSendCode, final Activity activity
    ) {
        // A null label returns at once and leaves any running countdown untouched.
        if (tvRetrSendCode == null) {
            return;
        }
        // The label stays unclickable until onFinish runs with a live activity.
        tvRetrSendCode.setClickable(false);
        // Cancelling first keeps two timers from writing to labels at the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Both arguments are in milliseconds; for example, 60000 and 1000 tick about once a second
        // for one minute.
        countDownTimer = new CountDownTimer(billionSec, countDownInterval) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // If the screen closes mid-countdown, the timer stops itself. It clears the static
                // reference only if that still points to this timer, so a newer timer is not lost.
                if (activity != null && activity.isFinishing()) {
                    cancel();
                    if (countDownTimer == this) {
                        countDownTimer = null;
                    }
                    return;
                }
                // Integer division truncates, so 59400 ms left shows as 59.
                long second = millisUntilFinished / 1000;
                // The text comes from the application context, so it resolves even if the
                // activity's resources are unavailable.
                String template = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_retrieve_after_seconds);
                String msg = String.format(template, second);
                tvRetrSendCode.setText(msg);
            }

            @Override
            public void onFinish() {
                // The static timer is cleared first; if the activity is gone, the view stays
                // unclickable.
                if (countDownTimer == this) {
                    countDownTimer = null;
                }
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The label becomes clickable again and shows the send-again text in the SDK
                // button color.
                tvRetrSendCode.setClickable(true);
                tvRetrSendCode.setText(activity.getResources().getString(
                        R.string.gsdk_account_sent_code_again));
                tvRetrSendCode.setTextColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.union_sdk_button_color));
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * 展示动画Loading.
     */
    private void showDialog() {
        // Only a LoginActivity host gets a loading animation; for any other activity this does
        // nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).showLoading();
        }
    }

    /**
     * 隐藏动画Loading.
     */
    private void hideLoading() {
        // Mirrors showDialog, so show and hide affect the same LoginActivity only.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).hideLoading();
            }
        }
    }

    private void showVisitorUpgradeFail() {
        // The toast uses the application context, so it shows even when no activity is available.
        com.ralrino.ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), R.string.union_sdk_visitor_upgrade_fail);
    }

    private void showVisitorUpgradeSuccess() {
        com.ralrino.ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), R.string.union_sdk_visitor_upgrade_success);
    }

    private void postLoginResult(UserInfoResponse result) {
        // The result is delivered only through a live LoginActivity's LoginViewModel; other hosts
        // receive nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 回调登录结果
        if (activity instanceof LoginActivity) {
            // The LoginViewModel is scoped to the activity, so observers in that activity see the
            // value. LiveData.setValue must run on the main thread.
            LoginViewModel loginViewModel = ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class);
            loginViewModel.getLoginResult().setValue(result);
        }
    }

    // 关闭登录页面
    private void closeLoginFragment() {
        // Pops the back stack of the Navigator registered for the nav host, but only when the host
        // is a live LoginActivity.
        if (activity == null || activity.isFinishing())
            return;

        if (activity instanceof LoginActivity) {
            Navigator controller = NavigatorRegistry.get(R.id.my_nav_host_fragment);
            if (controller != null)
                controller.popBackStack();
        }
    }

    /**
     * 访客绑定手机号请求.
     *
     * @param code
     * @param view 不为null时请求期间禁用
     */
    public void bindVisitor(final String code, @Nullable final View view, final String source) {
        // The visitor's current session is the last user info held by LoginManager; without it,
        // the upgrade cannot start.
        UserInfoResponse infoResponse = LoginManager.getInstance().getLastUserInfo();
        if (infoResponse == null) {
            // 异常情况 结束当前流程
            showVisitorUpgradeFail();
            return;
        }

        // 判断手机号参数，判断code参数
        if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber) && !TextUtils.isEmpty(code)) {
            // 如果用户异常，账号未创建，直接回调登录结果
            if (infoResponse.data == null) {
                // When there is no account data, the existing response is published as the login
                // result and no request is sent.
                postLoginResult(infoResponse);
                return;
            }

            // The visitor data supplies the token for the bind request and the old ttUserId for
            // reporting.
            final UserInfoData infoData = infoResponse.data;
            if (view != null) {
                // The trigger view stays disabled until a failure path or a rejected response
                // re-enables it.
                view.setEnabled(false);
            }
            // 展示加载loading
            showDialog();
            // 转正埋点
            final String bdtOuid = SpUtil.getSharedPreferences("visitor_sdk_o_id", SdkCoreData.getInstance().getAppContext(), "");

            // Assigned to the field before posting, because the check-code retry reads
            // bindCallback when the dialog finishes.
            bindCallback = new ApiCallback<CodeResponse>() {
                @Override
                public void onSuccess(CodeResponse response) {
                    // 关闭加载动画
                    hideLoading();
                    // Only a successful response with an activity continues. The response code is
                    // then exchanged for a full login through LoginManager on the Mobile channel.
                    if (response != null && response.success && activity != null) {
                        // 创建登录结果回调
                        LoginPlatform.LoginCallback loginCallback = new LoginPlatform.LoginCallback() {
                            @Override
                            public void onSuccess(UserInfoResponse userInfoResponse) {
                                // 关闭加载动画
                                hideLoading();
                                if (userInfoResponse != null && userInfoResponse.data != null) {
                                    // loginWay is derived from the Mobile channel code, so the
                                    // upgraded account is recorded as a phone login.
                                    userInfoResponse.data.loginWay = LoginManager.getInstance().parseLoginWay(LoginChannel.Mobile.getChannelCode());
                                }
                                // 更新登录结果
                                LoginManager.getInstance().setLastUserInfo(userInfoResponse);
                                postLoginResult(userInfoResponse);
                                showVisitorUpgradeSuccess();
                                VisitorHelper.setUpgraded(true);
                                // 转正数据上报
                                if (userInfoResponse!= null && userInfoResponse.data != null) {
                                    // Reports the upgrade with status 1, linking the old visitor
                                    // id to the new ttUserId and error code 0.
                                    LoginEventReporter.reportAccountUpdateResult(1, infoData.ttUserId, bdtOuid, userInfoResponse.data.ttUserId, 0, "success", source);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                // 关闭加载动画
                                hideLoading();
                                // 转正出错 恢复原登录结果
                                showVisitorUpgradeFail();
                                // LoginState.onUserInfoResponse clears the in-progress flag and
                                // re-broadcasts the visitor's login status event.
                                LoginState.onUserInfoResponse(infoResponse);

                                // 转正数据上报
                                LoginEventReporter.reportAccountUpdateResult(0, infoData.ttUserId, bdtOuid, 0, errorCode, errorMsg, source);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg, long userId) {

                            }
                        };
                        // 执行登录逻辑
                        LoginManager.getInstance().loginWithCode(activity, LoginChannel.Mobile, loginCallback, response.code);
                    } else {
                        // A response without success, or one that arrives without an activity,
                        // only re-enables the view; no toast or report follows.
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onFailure(CodeResponse response, int code) {
                    // 关闭加载动画
                    hideLoading();

                    // The server's error message is shown only while the activity is alive and a
                    // response exists.
                    if (null != activity && !activity.isFinishing() && null != response) {
                        com.ralrino.ToastUtils.showToast(activity.getApplicationContext(), response.errorMsg);
                    }
                    if (view != null) {
                        view.setEnabled(true);
                    }
                    // 上报失败
                    if (response != null) {
                        // Three reports are sent only when a response exists: the upgrade failure
                        // and two phone-login failure monitors.
                        LoginEventReporter.reportAccountUpdateResult(0, infoData.ttUserId, bdtOuid, 0, code, response.errorMsg, source);
                        LoginMonitor.reportPhonePassportLoginFail(-100003, code, response.errorMsg, "code");
                        //上报code
                        LoginMonitor.reportPhoneCodeLoginFail(-100003, String.valueOf(code), response.errorMsg, "passport_fail");
                    }

                    // 清除原输入框
                    if (view instanceof VerificationCodeInput) {
                        ((VerificationCodeInput) view).clearCode();
                    }
                }

                @Override
                public void onCheckRequired(CodeResponse response) {
                    // 关闭加载动画
                    hideLoading();

                    // A null response stops here after hiding the loading animation.
                    if (response == null) {
                        return;
                    }
                    // The server's errorCode chooses which check the dialog presents.
                    CheckCodeHelper.showCheckCode(activity, response.errorCode, new CheckCodeHelper.CheckCodeResultListener() {
                        @Override
                        public void dialogOnResult(boolean success, String errorMsg) {
                            // When the dialog returns, the identical bind request is posted again
                            // through bindCallback, so its outcome reaches the same handlers.
                            requestClient.post(phoneNumber, 35, code, "user_info", infoData.token, null, bindCallback);
                        }
                    });
                }
            };
            // 请求绑定访客账号
            requestClient.post(phoneNumber, 35, code, "user_info", infoData.token, null, this.bindCallback);
        } else {
            // An empty or non-digit phone number, or an empty code, skips the request and
            // re-broadcasts the visitor's current status through LoginState.
            LoginState.onUserInfoResponse(infoResponse);
        }
    }

    /**
     * 通过手机号和验证码登陆.
     */
    public void loginWithCode(final String code, @Nullable final View view) {

        // An empty number returns silently, with no loading, toast or callback.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // Start time used to compute the elapsed durations in the success reports.
        final long bt = System.currentTimeMillis();

        // Loading is shown only when the same validation as the request below passes, so no
        // animation is left on screen without a request.
        if (activity != null && !activity.isFinishing() && TextUtils.isDigitsOnly(phoneNumber) && !TextUtils.isEmpty(code)) {
            if (activity instanceof LoginActivity) {
                // 加载动画
                ((LoginActivity) activity).showLoading();
            }
        }
        // Invalid input (non-digit number or empty code) ends the call without any feedback.
        if (TextUtils.isDigitsOnly(phoneNumber) && !TextUtils.isEmpty(code)) {
            // Built anew on every call, so the code, view and start time it captured come from
            // the latest call.
            codeLoginCallback = null;
            if (codeLoginCallback == null) {
                codeLoginCallback = new ApiCallback<CodeResponse>() {
                    @Override
                    public void onSuccess(CodeResponse response) {

                        if (activity != null && !activity.isFinishing()) {
                            if (activity instanceof LoginActivity) {
                                // 关闭加载动画
                                ((LoginActivity) activity).hideLoading();
                            }
                        }

                        // The end time is taken when the code response arrives, so et - bt covers
                        // only the code request.
                        long et = System.currentTimeMillis();
                        if (response != null && response.success) {
                            com.ralrino.ToastUtils.showToast(SdkCoreData.getInstance()
                                    .getAppContext(), SdkCoreData.getInstance()
                                    .getAppContext().getResources().getString(R.string.union_sdk_verifi_success_login));

                            // The server code is wrapped under "code" and handed to LoginManager's
                            // auth callback, which completes the login.
                            Bundle bundle = new Bundle();
                            bundle.putString("code", response.code);
                            // 上报
                            LoginMonitor.reportPhonePassportLoginSuccess(et - bt, "password");
                            // 创建登录回调接口
                            LoginPlatform.LoginCallback callback = new LoginPlatform.LoginCallback() {
                                @Override
                                public void onSuccess(UserInfoResponse response) {
                                    // 打点：手机登录成功
                                    com.ralrino.AppLogHelper.onEvent("mobile_login_success");
                                    if (view != null) {
                                        // The view stays disabled after a successful login; only
                                        // the error paths re-enable it.
                                        view.setEnabled(false);
                                    }
                                    // 设置登录类型
                                    if (response != null && response.data != null) {
                                        // Marks the result with the fixed loginWay value 2 before
                                        // publishing it.
                                        response.data.loginWay = 2;
                                    }
                                    // 回调
                                    if (activity != null && !activity.isFinishing()) {
                                        LoginViewModel loginViewModel = ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class);
                                        loginViewModel.getLoginResult().setValue(response);
                                    }
                                    // Auto login is switched on here and switched off again in
                                    // onError.
                                    SpUtil.setSharedPreferences("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                                    // 数据上报
                                    if (response != null && response.data != null) {
                                        // Reports the user id with the same et - bt duration
                                        // measured above.
                                        LoginMonitor.reportPhoneCodeLoginSuccess(response.data.userId, et - bt);
                                    }
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    // A plain failure is routed to onError with userId -1, which
                                    // means no user data is attached.
                                    onError(errorCode, errorMsg, -1);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg, long userId) {
                                    if (view != null) {
                                        view.setEnabled(true);
                                    }
                                    // Builds a synthetic failure result for the LoginViewModel.
                                    // For example, onFailed(1001, "x") leaves data null, so the
                                    // monitor report below is skipped but reportLoginResult still
                                    // runs.
                                    UserInfoResponse response = new UserInfoResponse();
                                    response.code = errorCode;
                                    response.message = errorMsg;
                                    // A real user id is wrapped in a data object holding only
                                    // ttUserId.
                                    if (userId != -1) {
                                        UserInfoData data = new UserInfoData();
                                        data.ttUserId = userId;
                                        response.data = data;
                                    }
                                    // 设置核心结果
                                    if (activity != null && !activity.isFinishing()) {
                                        LoginViewModel loginViewModel = ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class);
                                        loginViewModel.getLoginResult().setValue(response);
                                    }
                                    // 关闭自动登录
                                    SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                                    // 上报
                                    if (response.data != null) {
                                        String eventName;
                                        // Errors that ErrorHelper accepts are reported
                                        // under a different event name.
                                        if (ErrorHelper.isDeviceBlocked(errorCode)) {
                                            eventName = "bsdk_check_bind_visitor_success";
                                        } else {
                                            eventName = "bsdk_fail";
                                        }
                                        LoginMonitor.reportPhoneCodeLoginFail(errorCode, String.valueOf(errorCode), errorMsg, eventName);
                                    }
                                    // 上报登录结果
                                    LoginEventReporter.reportLoginResult(false, 2, errorCode, errorMsg);
                                }
                            };
                            // 通过创建好的回调接口执行登录
                            LoginManager.getInstance().createLoginCallback(activity, LoginChannel.Mobile, callback).onAuthSuccess(bundle);
                        } else {
                            // A response without success only re-enables the view; the loading
                            // animation has already been hidden.
                            if (view != null) {
                                view.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(CodeResponse response, int code) {
                        // 关闭loading
                        if (activity != null && !activity.isFinishing()) {
                            if (activity instanceof LoginActivity) {
                                ((LoginActivity) activity).hideLoading();
                            }
                        }
                        // The server message is toasted only while the activity is alive and a
                        // response exists.
                        if (null != activity && !activity.isFinishing() && null != response) {
                            com.ralrino.ToastUtils.showToast(activity.getApplicationContext(), response.errorMsg);
                        }
                        if (view != null) {
                            view.setEnabled(true);
                        }
                        // 上报
                        if (response != null) {
                            // The login failure is reported only when a response object exists.
                            LoginEventReporter.reportLoginResult(false, 2, code, response.errorMsg);
                        }
                        // 清除原输入框
                        if (view instanceof VerificationCodeInput) {
                            ((VerificationCodeInput) view).clearCode();
                        }
                    }

                    @Override
                    public void onCheckRequired(CodeResponse response) {
                        // 关闭loading
                        if (activity != null && !activity.isFinishing()) {
                            if (activity instanceof LoginActivity) {
                                ((LoginActivity) activity).hideLoading();
                            }
                        }

                        // A null response stops after hiding the loading animation.
                        if (response == null) {
                            return;
                        }
                        CheckCodeHelper.showCheckCode(activity, response.errorCode, new CheckCodeHelper.CheckCodeResultListener() {
                            @Override
                            public void dialogOnResult(boolean success, String errorMsg) {
                                // The retry resends the phone number and code with request type
                                // 27, passing null where the first request passes "user_info". It
                                // uses whatever callback the field holds when the dialog returns.
                                requestClient.post(phoneNumber,
                                        27, code, null, null, codeLoginCallback);
                            }
                        });
                    }
                };
            }
            if (view != null) {
                // The view is disabled before posting and re-enabled only by the failure and
                // rejection paths.
                view.setEnabled(false);
            }
            // 通过手机号和验证码请求登陆
            requestClient.post(phoneNumber, 27, code, "user_info", null, codeLoginCallback);
        }
    }

}
