/*
 * Starts an authorization by handing an Intent to the auth API with this view model as the event
 * handler. The handler's onResponse then republishes the response through result, which callers
 * observe via getResult.
 */
package com.bytedance.ralrino.sdk.module.account.login.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrino.EventLiveData;

import g.channel.union.AuthClientFactory;
import g.channel.union.BaseAuthResponse;
import g.channel.union.BaseAuthRequest;
import g.channel.union.AuthModel;
import g.channel.union.AuthEventHandler;

public class AuthViewModel extends AndroidViewModel implements AuthEventHandler {

    public static boolean authInProgress;
    private EventLiveData<AuthModel.Response> result = new EventLiveData<>();

    public AuthViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<AuthModel.Response> getResult() {
        return result;
    }

    /**
     * Only the one provider name compared here launches the flow; any other name, or null, does
     * nothing.
     */
    public void startAuth(Intent intent, String name) {
        if ("Toutiao".equals(name)) {
            AuthClientFactory.createAuthApi(getApplication()).launchIntent(intent, this);
        }
    }

    @Override
    public void onResponse(BaseAuthResponse baseResp) {
        // The cast throws if the response is not an AuthModel.Response; postValue lets the
        // callback arrive off the main thread.
        AuthModel.Response authResp = (AuthModel.Response) baseResp;
        result.postValue(authResp);
    }

    @Override
    public void onRequest(BaseAuthRequest baseReq) {

    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {

    }
}
