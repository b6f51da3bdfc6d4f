// Stand-in for the maker's sign-in SDK: authorize answers the caller's entry activity at once, with an auth code for the account the system property auth.account names (the signed-in app), else "cancelled".
package com.bytedance.sdk.open.aweme.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class TiktokOpenApi {
    static final String EXTRA_TYPE = "open_type";
    static final String EXTRA_ERROR_CODE = "open_error_code";
    static final String EXTRA_ERROR_MSG = "open_error_msg";
    static final String EXTRA_AUTH_CODE = "open_auth_code";
    static final String EXTRA_STATE = "open_state";

    private final Context context;

    public TiktokOpenApi(Context context) {
        this.context = context;
    }

    public boolean isAppSupportAuthorization() {
        return false;
    }

    public boolean authorize(Authorization.Request request) {
        String account = System.getProperty("auth.account", "");
        Intent intent = new Intent()
                .setClassName(context, request.callerLocalEntry)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, Authorization.Response.TYPE)
                .putExtra(EXTRA_STATE, request.state);
        if (account.isEmpty()) {
            intent.putExtra(EXTRA_ERROR_CODE, BaseResp.ERROR_CANCEL)
                    .putExtra(EXTRA_ERROR_MSG, "authorization cancelled: no app to authorize");
        } else {
            // the code names the account, with a nonce so that each authorization gives another code
            intent.putExtra(EXTRA_ERROR_CODE, 0).putExtra(EXTRA_AUTH_CODE, account + "." + UUID.randomUUID());
        }
        context.startActivity(intent);
        return true;
    }

    /** Reads the answer an authorize put in the intent; false (and onErrorIntent) when there is none. */
    public boolean handleIntent(Intent intent, TikTokApiEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != Authorization.Response.TYPE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, BaseResp.ERROR_CANCEL);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(response);
        return true;
    }
}
