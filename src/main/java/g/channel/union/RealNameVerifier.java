/*
 * Submits a user's real name and ID number for verification and reports the outcome. Input is
 * checked locally first, and only valid input reaches the asynchronous RealNameApi request, which
 * includes the current user's token and id when a user is logged in. A successful reply marks the
 * user verified, sets the global verify flag, refreshes the red dot, records the age type and
 * calls onSuccess. Every failure path shows a toast where one applies, reports the error and calls
 * onFailed, and each path also reports the result under reportId.
 */
package g.channel.union;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.reddot.IReddotService;
import com.bytedance.ralrino.sdk.module.account.api.RealNameApi;
import com.bytedance.ugame.sdk.module.account.pojo.RealNameResponse;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.ralrino.ToastUtils;

import java.util.HashMap;

public class RealNameVerifier {

    /**
     * aName and aIdNumber must not be null, since they are trimmed before any check; the callback
     * is called once, with null, on each path.
     */
    public static void verifyRealName(final Activity activity, final String reportId, final String aName, final String aIdNumber, final ICallback<Object> callback) {
        LoginEventReporter.reportRealNameVerifyStart();
        LoginEventReporter.reportNameVerifyRequest(reportId);
        // 参数校验
        if (!RealNameValidator.isValidIdentity(aName.trim(), aIdNumber.trim())) {
            UiUtils.showToast(activity, activity.getString(R.string.union_sdk_real_name_authentication_params_fail));
            // Invalid input reports result 0 with code -1 and returns before any request is made.
            LoginEventReporter.reportNameVerifyResult(reportId, 0, -1, "用户未输入真实身份信息");
            callback.onFailed(null);
            return;
        }

        // Created per call and captured by the callbacks; its start time is stamped just before
        // the request is enqueued.
        final AuthStatusReporter statusReporter = new AuthStatusReporter();
        RealNameApi nameApi = RetrofitServiceHolder.getInstance().getApiService(RealNameApi.class);
        HashMap<String, Object> requestBodyMap = new HashMap<String, Object>();
        requestBodyMap.put("real_name", aName);
        requestBodyMap.put("identity_number", aIdNumber);
        // Without a logged-in user, the body carries only the name and ID number.
        if (LoginManager.getInstance().getCurrentUser() != null) {
            requestBodyMap.put("token", LoginManager.getInstance().getCurrentUser().getToken());
            requestBodyMap.put("user_id", LoginManager.getInstance().getCurrentUser().getUserId());
        }

        statusReporter.setStartTime(System.currentTimeMillis());
        // enqueue returns at once, and everything below runs later, when the reply or a failure
        // arrives.
        nameApi.verifyRealName(true, requestBodyMap).enqueue(new Callback<RealNameResponse>() {
            @Override
            public void onResponse(Call<RealNameResponse> call, SsResponse<RealNameResponse> response) {
                RealNameResponse body = response.body();
                // Success needs both a body and that body's own success flag; a missing body
                // counts as failure.
                if (body != null && body.isSuccess()) {
                    if (LoginManager.getInstance().getCurrentUser() != null) {
                        LoginManager.getInstance().getCurrentUser().setVerified(true);
                    }
                    GameSdkConfig.setsIsVerify(true);
                    // 刷新红点
                    IReddotService reddotService = ServiceManager.get().getService(IReddotService.class);
                    if (reddotService != null) {
                        reddotService.refreshReddot();
                    }
                    // When nobody is logged in, the status report uses user id -1.
                    if (LoginManager.getInstance().getCurrentUser() != null) {
                        LoginEventReporter.reportRealNameVerifySuccess(LoginTypeHelper.toLoginWayName(LoginManager.getInstance().getCurrentUser().getUserType()));
                        statusReporter.reportAllStatus(LoginManager.getInstance().getCurrentUser().getUserId());
                    } else {
                        statusReporter.reportAllStatus(-1);
                    }
                    // The age type is copied to the current user and to the last stored user info
                    // when those exist; without response data, the login event gets age -1.
                    if (body.data != null) {
                        if (LoginManager.getInstance().getCurrentUser() != null) {
                            LoginManager.getInstance().getCurrentUser().setAgeType(body.data.ageType);
                        }
                        if (LoginManager.getInstance().getLastUserInfo() != null && LoginManager.getInstance().getLastUserInfo().data != null) {
                            LoginManager.getInstance().getLastUserInfo().data.ageType = body.data.ageType;
                        }
                        LoginEventPoster.postLoginEventWithAge(body.code, body.message, body.data.ageType);
                    } else {
                        LoginEventPoster.postLoginEventWithAge(body.code, body.message, -1);
                    }
                    callback.onSuccess(null);
                } else {
                    // Known failure codes pick a localized message: -1201 and -1203 share one,
                    // -1204, -1206 and -1207 each have their own, and any other code shows the
                    // server message if it is non-empty.
                    if (body != null && (body.code == -1201 || body.code == -1203)) {
                        if (activity != null && !activity.isFinishing()) {
                            UiUtils.showToast(activity, activity.getString(R.string.union_sdk_real_name_authentication_fail));
                        }
                    } else if (body != null && body.code == -1204) {
                        if (activity != null && !activity.isFinishing()) {
                            UiUtils.showToast(activity, activity.getString(R.string.union_sdk_real_name_authentication_max_limit));
                        }
                    } else if (body != null && body.code == -1206) {
                        if (activity != null && !activity.isFinishing()) {
                            UiUtils.showToast(activity, activity.getString(R.string.union_sdk_real_name_authentication_visitor_error));
                        }
                    } else if (body != null && body.code == -1207) {
                        if (activity != null && !activity.isFinishing()) {
                            UiUtils.showToast(activity, activity.getString(R.string.union_sdk_real_name_authentication_uid_limit));
                        }
                    } else {
                        if (body != null && !TextUtils.isEmpty(body.message)) {
                            UiUtils.showToast(activity, body.message);
                        }
                    }
                    // A failure is reported to statusReporter only when a body exists, with user
                    // id -1 when nobody is logged in.
                    if (body != null) {
                        if (LoginManager.getInstance().getCurrentUser() != null) {
                            statusReporter.reportError(LoginManager.getInstance().getCurrentUser().getUserId(), body.code, body.message);
                        } else {
                            statusReporter.reportError(-1, body.code, body.message);
                        }
                    }
                    callback.onFailed(null);
                }
                // Runs after either branch: it reports result 1 or 0 from the body's success flag
                // with the body's code and message, or 0 and -1 when there was no body.
                if (body != null) {
                    LoginEventReporter.reportNameVerifyResult(reportId, body.isSuccess() ? 1 : 0, body.code, body.message);
                } else {
                    LoginEventReporter.reportNameVerifyResult(reportId, 0, -1, "real name error");
                }

            }

            @Override
            public void onFailure(Call<RealNameResponse> call, Throwable e) {
                // A transport failure shows a network toast, reports code -3000 with the exception
                // message (or a fixed text when no exception is given), and then fails the
                // callback.
                if (activity != null && !activity.isFinishing()) {
                    UiUtils.showToast(activity, activity.getString(R.string.union_sdk_real_name_authentication_network_fail));
                }

                LoginEventReporter.reportNameVerifyResult(reportId, 0, -3000, e != null ? e.getMessage() : "real name error");

                if (LoginManager.getInstance().getCurrentUser() != null) {
                    statusReporter.reportError(LoginManager.getInstance().getCurrentUser().getUserId(),
                            -3000, e != null ? e.getMessage() : "real name error");
                } else {
                    statusReporter.reportError(-1, -3000, e != null ? e.getMessage() : "real name error");
                }
                callback.onFailed(null);
            }
        });


    }

}
