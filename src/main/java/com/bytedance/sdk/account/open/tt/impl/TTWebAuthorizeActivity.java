/*
 * Serves as the web-based authorization screen on top of AuthBaseActivity, supplying the host,
 * path and domain strings, the loading and header views, and the error text the base class asks
 * for. Intent handling and the auth request itself are handed to an AuthApi built in onCreate, so
 * that helper must exist before any of those calls.
 */
package com.bytedance.sdk.account.open.tt.impl;


import g.channel.union.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import g.channel.union.AuthApi;
import g.channel.union.AuthClientFactory;
import g.channel.union.AuthModel;
import g.channel.union.AuthBaseActivity;
import g.channel.union.BaseAuthResponse;
import g.channel.union.AuthEventHandler;
import g.channel.union.NetworkUtils;

public class TTWebAuthorizeActivity extends AuthBaseActivity {
    /**
     * Public and non-final, so reassigning it changes what getHost returns on later calls;
     * AUTH_PATH and DOMAIN behave the same way.
     */
    public static String AUTH_HOST = "open.snssdk.com";
    public static String AUTH_PATH = "/oauth/authorize/";

    public static String DOMAIN = "api.snssdk.com";

    private AuthApi authHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so handleIntent and doAuthRequest find a non-null helper
        // if the base class calls them during its own onCreate.
        authHelper = AuthClientFactory.createAuthApi(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(getApplicationContext());
    }

    @Override
    public boolean handleIntent(Intent intent, AuthEventHandler params) {
        return authHelper.launchIntent(intent, params);
    }

    @Override
    public void doAuthRequest(AuthModel.BaseAuthRequest request, BaseAuthResponse result) {
        authHelper.authorizeViaEntry(request, result);
    }

    @Override
    public String getHost() {
        return AUTH_HOST;
    }

    @Override
    public String getAuthPath() {
        return AUTH_PATH;
    }

    @Override
    public String getDomain() {
        return DOMAIN;
    }

    @Override
    public View getLoadingView(ViewGroup parentView) {
        return LayoutInflater.from(this).inflate(R.layout.tt_open_loading_view, parentView, false);
    }

    @Override
    public View createHeaderView(ViewGroup parentView) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.tt_open_header_view, parentView, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the header cancels through the base class with the code -2.
                onCancel(-2);
            }
        });
        return headerView;
    }

    @Override
    public String errorCode2Message(int errorCode) {
        // The code is ignored, so every error maps to the same common message.
        return getString(R.string.open_error_tips_common);
    }
}
