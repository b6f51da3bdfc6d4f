/*
 * Activity that receives the result of an external app authorization and passes it on to the login
 * code. onCreate creates the open-platform API object and hands it the launching intent; the
 * result then arrives through onResp or onErrorIntent on this activity. The static callback and
 * targetClass fields are set outside this class before launch. Results go both to that callback
 * and to the listener held by LoginResultDispatcher. Every handler ends by clearing the static
 * fields and finishing, so each new login must set them again.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import g.channel.union.LoginErrorInfo;
import g.channel.union.LoginMonitor;
import g.channel.union.LoginResultDispatcher;

public class DouyinEntryActivity extends Activity implements TikTokApiEventHandler {
    /**
     * The error code that marks a user cancel; a cancel gets no toast and no onAuthFinished(...,
     * false) call, only the final onAuthFinished(..., true).
     */
    private static final int cancelErrorCode = -2;

    /**
     * Static, so shared by every instance and read only when a response arrives; null means the
     * result is dropped silently.
     */
    public static LoginCallback callback;
    public static Class             targetClass;
    public static String            authCode;

    TiktokOpenApi ttOpenApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ttOpenApi = TikTokOpenApiFactory.create(this, 1);
        ttOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), "授权失败，Intent出错");

        if (LoginResultDispatcher.getListener() != null) {
            LoginErrorInfo info = new LoginErrorInfo();
            info.errorCode = String.valueOf(-1);
            info.errorMsg = "授权失败，Intent出错";
            LoginResultDispatcher.getListener().onLoginFailed(info);
        }

        // The listener is cleared after it is notified, so one login result is delivered to it at
        // most once.
        LoginResultDispatcher.setListener(null);

        if (callback != null) {
            callback.onAuthFinished("授权失败，Intent出错", -1, false);
        }
        targetClass = null;
        callback = null;
        authCode = null;
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String msg = null;
        // Only an Authorization.Response type is cast to it; a null or other type skips straight
        // to cleanup.
        if (resp != null && resp.getType() == Authorization.Response.TYPE) {
            Authorization.Response authResp = (Authorization.Response) resp;
            // authCode is nulled again in the cleanup below, so the callback has to use the code
            // inside onAuthCodeReceived.
            if (resp.isSuccess()) {
                authCode = authResp.authCode;
                if (null != callback) {
                    callback.onAuthCodeReceived(authCode);
                }
            } else {
                //授权失败
                if (resp.errorCode != cancelErrorCode) {
                    if (authResp.errorMsg != null) {
                        msg = authResp.errorMsg;

                        ToastUtils.showToast(
                                SdkCoreData.getInstance().getAppContext(), msg);
                        LoginMonitor.reportAuthLoginFail(-100001, String.valueOf(resp.errorCode), authResp.errorMsg, "douyin", "authcode_fail");
                    }
                    if (callback != null) {
                        callback.onAuthFinished(msg, resp.errorCode, false);
                    }
                } else {
                    // On a cancel (-2) with an empty message, the default text is used only for
                    // the monitor report and the final callback.
                    msg = TextUtils.isEmpty(authResp.errorMsg) ? "授权取消" : authResp.errorMsg;

                    LoginMonitor.reportAuthLoginFail(-100001, String.valueOf(resp.errorCode), msg, "douyin", "authcode_cancel");
                }

                if (LoginResultDispatcher.getListener() != null) {
                    LoginErrorInfo info = new LoginErrorInfo();
                    info.errorCode = String.valueOf(resp.errorCode);
                    // The listener receives the raw errorMsg rather than msg, so the cancel
                    // default text does not reach it.
                    info.errorMsg = resp.errorMsg;
                    LoginResultDispatcher.getListener().onLoginFailed(info);
                }

                LoginResultDispatcher.setListener(null);

                // 不管是什么原因失败都结束登录回调
                if (callback != null) {
                    callback.onAuthFinished(msg, resp.errorCode, true);
                }
            }
        }
        // Runs for every response, including a null or non-authorization one, so the static state
        // never outlives this activity.
        targetClass = null;
        callback = null;
        authCode = null;
        finish();
    }

    /**
     * Implemented by the code that starts this activity; onAuthFinished's last argument is false
     * for the early failure notice and true for the final one.
     */
    public interface LoginCallback {
        void onAuthFinished(String errMsg, int errCode, boolean isError);

        void onAuthCodeReceived(String code);
    }
}
