package com.bytedance.ugame.channel.account;

import android.content.Context;

import com.bytedance.ugame.rocketapi.account.IAccountCallback;
import com.bytedance.ugame.rocketapi.account.UserInfoResult;
import com.ralrino.SdkConfigManager;

import g.channel.union.AccountHelper;

/**
 * Logins of a stand-alone game: the visitor login that starts by itself after init, and the
 * phone login that pay asks for; both through the channel's login delegate.
 */
public class StandAloneVisitorLoginManager {
    private static final StandAloneVisitorLoginManager INSTANCE = new StandAloneVisitorLoginManager();

    private Context appContext;
    private AccountHelper loginDelegate;

    public static StandAloneVisitorLoginManager getInstance() {
        return INSTANCE;
    }

    public static boolean isGameTypeStandAlone() {
        return SdkConfigManager.getInstance().getGameType() == 1;
    }

    public void init(Context app, AccountHelper loginDelegate) {
        this.appContext = app;
        this.loginDelegate = loginDelegate;
    }

    /**
     * A null callback is allowed: the result then only lands in the login state.
     */
    public void startStandAloneVisitorLogin(IAccountCallback<UserInfoResult> callback) {
        loginDelegate.loginStandAloneVisitor(appContext, orNoop(callback));
    }

    public void startStandAlonePhoneLogin(Context context, String hint, IAccountCallback<UserInfoResult> callback) {
        loginDelegate.loginStandAlonePhone(context, hint, orNoop(callback));
    }

    public String getStandAlonePhoneLoginToken() {
        return loginDelegate.getStandAlonePhoneLoginToken();
    }

    private static IAccountCallback<UserInfoResult> orNoop(IAccountCallback<UserInfoResult> callback) {
        if (callback != null) {
            return callback;
        }
        return new IAccountCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
            }

            @Override
            public void onFailed(UserInfoResult result) {
            }
        };
    }
}
