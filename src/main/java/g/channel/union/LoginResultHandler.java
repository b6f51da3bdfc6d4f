/*
 * Applies the outcome of a login request to the app. It hides the LoginActivity's loading view
 * once the Resource is no longer LOADING. On SUCCESS with a successful response it merges the
 * pending user info through LoginManager, turns auto-login on, saves the user, reports timing to
 * LoginMonitor and posts the response to the activity's LoginViewModel. A failed response or an
 * ERROR status turns auto-login off and reports the failure, and ERROR also toasts the network
 * error text.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

public class LoginResultHandler {

    public static void handleLoginResult(Activity activity, Resource<UserInfoResponse> resource, UserInfoData pendingUserInfoData) {
        // Taken on entry, so the duration passed to reportLoginBsdkSuccess covers only this
        // method's work up to the report, not the network request.
        long startTime = System.currentTimeMillis();
        // A LOADING resource leaves the loading view shown; a null resource skips this and returns
        // below.
        if (resource != null && resource.status != Resource.Status.LOADING) {
            if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity) {
                ((LoginActivity) activity).hideLoading();
            }
        }

        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS: {
                UserInfoResponse userInfoResponse = resource.data;
                if (userInfoResponse != null && userInfoResponse.isSuccess()) {
                    UserInfoData data = userInfoResponse.data;
                    LoginManager.getInstance().copyUserInfo(pendingUserInfoData, data);
                    //update extra info.
                    userInfoResponse.data = data;

                    //登录成功
                    SpUtil.setSharedPreferences("is_auto_login", true, SdkCoreData.getInstance().getAppContext());

                    // is_auto_login is already true even when data is null; only saving the user
                    // is skipped then.
                    if (userInfoResponse.data != null) {
                        new UserInfoRepository().saveUserInfo(userInfoResponse.data);
                    }

                    if (data != null) {
                        LoginMonitor.reportLoginBsdkSuccess(System.currentTimeMillis() - startTime,
                                data.userId, LoginTypeHelper.toLoginWayName(data.loginWay));
                    }
                    if (activity != null && !activity.isFinishing() && activity instanceof LoginActivity) {
                        // The result is published only when activity is a LoginActivity, which
                        // owns the LoginViewModel.
                        LoginViewModel loginViewModel = ViewModelProviders.of((LoginActivity) activity).get(LoginViewModel.class);
                        loginViewModel.getLoginResult().setValue(userInfoResponse);
                    }
                } else {
                    // Reached when the response is null or not successful; the error is reported
                    // only if both the response and pendingUserInfoData are present, since the
                    // login way comes from the pending data.
                    SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());

                    if (userInfoResponse != null) {
                        if (pendingUserInfoData != null) {
                            LoginMonitor.reportLoginBsdkError(userInfoResponse.code, userInfoResponse.message, LoginTypeHelper.toLoginWayName(pendingUserInfoData.loginWay));
                        }
                    }
                }
                break;

            }
            case ERROR: {
                SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error));

                if (resource != null) {
                    // Without pending data no login way is known and no report is made; otherwise
                    // the fixed NETWORK_ERROR code is reported with the Resource's message.
                    if (pendingUserInfoData != null) {
                        //网络不通的错误码
                        LoginMonitor.reportLoginBsdkError(ErrorCodes2.NETWORK_ERROR, resource.message, LoginTypeHelper.toLoginWayName(pendingUserInfoData.loginWay));
                    }
                }
            }
            default:
                break;
        }
    }
}
