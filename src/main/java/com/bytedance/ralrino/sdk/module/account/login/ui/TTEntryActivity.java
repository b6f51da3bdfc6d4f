/*
 * Receives the outcome of an external authorization and turns it into a success, cancel or error
 * result, then closes the activity. onCreate gets the view model, subscribes handleAuthResult to
 * its result stream, and only then starts the authorization with the launching intent and
 * getName(). On cancel, the static login callback held by TTServiceImpl is notified and then
 * cleared. Cancel and error outcomes are both reported to LoginMonitor with the same code,
 * -100001, and a tag that names the outcome.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ugame.sdk.module.account.login.impl.TTServiceImpl;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.AuthViewModel;

import g.channel.union.LoginErrorInfo;
import g.channel.union.AuthModel;
import g.channel.union.BaseAuthActivity;
import g.channel.union.LoginMonitor;

public class TTEntryActivity extends BaseAuthActivity {

    public static Class serviceClass;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The provider is keyed by TTServiceImpl.class, and the instance is cast to AuthViewModel
        // through Object. The stored instance must therefore also be an AuthViewModel, or the cast
        // throws ClassCastException at runtime.
        AuthViewModel viewModel = (AuthViewModel) (Object) ViewModelProviders.of(this).get(TTServiceImpl.class);
        // 绑定结果观察者
        viewModel.getResult().observe(this, new Observer<AuthModel.Response>() {
            @Override
            public void onChanged(@Nullable AuthModel.Response result) {
                handleAuthResult(result);
            }

            private void handleAuthResult(@Nullable AuthModel.Response result) {
                // A null value carries no outcome, so it is ignored and the activity stays open.
                if (result == null) {
                    return;
                }

                BaseAuthActivity.AuthResult authResult;
                // Success also needs a non-empty auth code. A success flag with an empty code is
                // not treated as success; unless it is also a cancel, it falls through to the
                // error branch.
                if (result.isSuccess() && !TextUtils.isEmpty(result.authCode)) {
                    authResult = BaseAuthActivity.AuthResult.success(result.authCode);
                } else if (result.isCancel()) {
                    authResult = BaseAuthActivity.AuthResult.cancel();
                    if (null != TTServiceImpl.getLoginCallback()) {
                        LoginErrorInfo authError = new LoginErrorInfo();
                        // The numeric code is stored as text, e.g. -2 becomes "-2".
                        authError.errorCode = String.valueOf(result.errorCode);
                        authError.errorMsg = result.errorMsg;
                        TTServiceImpl.getLoginCallback().onAuthFailed(authError);
                    }
                    // The callback slot is cleared whether or not a callback was set, so it is
                    // empty after every cancel.
                    TTServiceImpl.setLoginCallback(null);
                    LoginMonitor.reportAuthLoginFail(-100001, String.valueOf(result.errorCode), result.errorMsg, "toutiao", "authcode_cancel");
                } else {
                    // A non-empty message is shown as it is. Otherwise a fixed fallback text
                    // followed by the code is shown, e.g. code 7 with no message gives the
                    // fallback ending in 7.
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        showToast(result.errorMsg);
                    } else if (TextUtils.isEmpty(result.errorMsg)) {
                        showToast("获取授权码失败,错误码: " + result.errorCode);
                    }
                    authResult = BaseAuthActivity.AuthResult.error(result.errorCode, result.errorMsg);
                    LoginMonitor.reportAuthLoginFail(-100001, String.valueOf(result.errorCode), result.errorMsg, "toutiao", "authcode_fail");
                }

                // The result and getName() are packed under the base class keys before finishing.
                // Every non-null response ends the activity, whichever branch ran.
                Bundle bundle = new Bundle();
                bundle.putSerializable(BaseAuthActivity.responseSendAuthResultKey, authResult);
                bundle.putString(BaseAuthActivity.authTypeKey, getName());
                finish();
            }
        });
        // Called after the observer is attached, so a result the view model sets during or after
        // this call reaches handleAuthResult.
        viewModel.startAuth(getIntent(), getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getName() {
        return "Toutiao";
    }
}
