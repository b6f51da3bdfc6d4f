/*
 * Turns a network Resource holding a UserInfoResponse into the side effects of login and binding.
 * Both handlers first hide the login page's loading state once the resource is no longer loading.
 * On success they stamp the caller's user id onto the data, push the response to the
 * LoginViewModel, turn auto-login on, save the user and report success. On a failed response or a
 * network error they toast, turn auto-login off and report failure. getChannelCode maps a login
 * type to the channel name used in those reports.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

public class UserInfoHandler {

    /**
     * When activity is not null and not finishing it must be a LoginActivity, since it is cast for
     * hideLoading and for the view model. A LOADING resource matches no case, so it changes
     * nothing.
     */
    public static void handleLoginResult(Resource<UserInfoResponse> resource, Activity activity, long ttUserId, int type) {
        // The reported duration is successTime minus t, and both are taken inside this call.
        long t = System.currentTimeMillis();
        if (resource.status != Resource.Status.LOADING) {
            if (activity != null && !activity.isFinishing()) {
                ((LoginActivity) activity).hideLoading();
            }
        }

        switch (resource.status) {
            case SUCCESS:
                long successTime = System.currentTimeMillis();
                UserInfoResponse userInfoResponse = resource.data;
                // A success with no body ends handling here: auto-login is left as it was, nothing
                // is saved and nothing is reported.
                if (userInfoResponse == null) {
                    break;
                }

                if (userInfoResponse.isSuccess()) {
                    UserInfoData userInfoData = userInfoResponse.data;
                    if (userInfoData != null) {
                        // ttUserId comes from the caller, not the server response, and overwrites
                        // whatever the data held.
                        userInfoData.ttUserId = ttUserId;
                    }
                    userInfoResponse.data = userInfoData;

                    // The view model is updated only while the page is alive; the preference, the
                    // saved user and the report below happen either way.
                    if (activity != null && !activity.isFinishing()) {
                        UserInfoResponse finalUserInfoResponse = userInfoResponse;
                        ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class)
                                .getLoginResult().setValue(finalUserInfoResponse);
                    }

                    //自动登录
                    SpUtil.setSharedPreferences("is_auto_login", true, SdkCoreData.getInstance().getAppContext());

                    //本地持久化用户数据
                    if (userInfoResponse.data != null) {
                        new UserInfoRepository().saveUserInfo(userInfoResponse.data);
                    }

                    //登录结果上报
                    if (userInfoData != null && userInfoData.userType == 2) {
                        LoginMonitor.reportVisitorBsdkLoginSuccess(userInfoData.userId, successTime - t);
                    } else if (userInfoData != null) {
                        LoginMonitor.reportLoginSuccess(Long.valueOf(userInfoData.userId),
                                getChannelCode(userInfoData.userType), successTime - t);
                    }
                } else {
                    String msg = userInfoResponse.message;
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), msg);
                    }

                    SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());

                    // reportFailure passes the code through Integer.valueOf, so it must be integer
                    // text. For example, a code of 1001 becomes "1001" here and 1001 again there.
                    reportFailure(userInfoResponse.code + "", userInfoResponse.message, type);

                }

                break;
            // A network failure reports the fixed code "-3000" with the resource's message and
            // turns auto-login off.
            case ERROR:
                //展示网络错误toast
                Context appContext = SdkCoreData.getInstance().getAppContext();
                ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.gsdk_account_network_error));
                if (resource != null) {
                    reportFailure("-3000", resource.message, type);
                }

                SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                break;

        }
    }

    /**
     * Same flow as handleLoginResult, with different reports. Success reports a bind event, with
     * the channel taken from the caller's type rather than from userType. Failures use the
     * bind-failure report.
     */
    public static void handleBindResult(Resource<UserInfoResponse> resource, Activity activity, long ttUserId, int type) {
        long t = System.currentTimeMillis();

        if (resource.status != Resource.Status.LOADING) {
            if (activity != null && !activity.isFinishing()) {
                ((LoginActivity) activity).hideLoading();
            }
        }

        switch (resource.status) {
            case SUCCESS:
                long successTime = System.currentTimeMillis();
                UserInfoResponse userInfoResponse = resource.data;
                if (userInfoResponse == null) {
                    break;
                }

                if (userInfoResponse.isSuccess()) {
                    UserInfoData userInfoData = userInfoResponse.data;
                    if (userInfoData != null) {
                        userInfoData.ttUserId = ttUserId;
                    }
                    userInfoResponse.data = userInfoData;

                    if (activity != null && !activity.isFinishing()) {
                        UserInfoResponse finalUserInfoResponse = userInfoResponse;
                        ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class)
                                .getLoginResult().setValue(finalUserInfoResponse);
                    }

                    //自动登录
                    SpUtil.setSharedPreferences("is_auto_login", true, SdkCoreData.getInstance().getAppContext());

                    //本地持久化用户数据
                    if (userInfoResponse.data != null) {
                        new UserInfoRepository().saveUserInfo(userInfoResponse.data);
                    }

                    //绑定结果上报
                    if (userInfoData != null) {
                        // The channel comes from getChannelCode(type). For example, type 2 reports
                        // "verify_code".
                        LoginMonitor.reportAuthVisitorBindSuccess(userInfoData.userId, getChannelCode(type), successTime - t);
                    }
                } else {
                    //弹提示
                    if (!TextUtils.isEmpty(userInfoResponse.message)) {
                        // Uses ToastUtils.show here, where the other failure paths use showToast.
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(), userInfoResponse.message);
                    }
                    SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());

                    if (userInfoResponse != null) {
                        LoginMonitor.reportAuthVisitorBindFail(userInfoResponse.code, userInfoResponse.code, userInfoResponse.message,
                                getChannelCode(type));
                    }
                }
                break;
            case ERROR:
                //展示网络错误toast
                Context appContext = SdkCoreData.getInstance().getAppContext();
                ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.gsdk_account_network_error));
                if (resource != null) {
                    // -Integer.valueOf("3000") evaluates to -3000, so both code arguments are
                    // -3000, in the same two slots that a server failure fills with its code.
                    LoginMonitor.reportAuthVisitorBindFail(-Integer.valueOf("3000"), -3000, resource.message, getChannelCode(type));
                }
                SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                break;

        }
    }

    // 登录方式对应的渠道名称
    public static String getChannelCode(int type) {
        // Type 2 is answered with "verify_code" before any mapping. A type that LoginTypeHelper
        // cannot map gives "" rather than null, so reports never carry a null channel.
        if (type == 2) return "verify_code";
        LoginChannel platform = LoginTypeHelper.toLoginPlatform(type);
        return platform != null ? platform.getChannelCode() : "";
    }

    /**
     * Login type 2 goes to the phone-code failure report with no channel. Every other type goes to
     * the auth failure report with getChannelCode(loginType). In both, Integer.valueOf throws
     * NumberFormatException if code is not integer text.
     */
    private static void reportFailure(String code, String message, int loginType) {
        if (loginType == 2) {
            LoginMonitor.reportPhoneCodeLoginFail(Integer.valueOf(code), code, message,
                    "bsdk_bind_visitor_cancel_fail");
        } else {
            LoginMonitor.reportAuthLoginFail(Integer.valueOf(code), code, message,
                    getChannelCode(loginType), "bsdk_bind_visitor_cancel_fail");
        }
    }
}
