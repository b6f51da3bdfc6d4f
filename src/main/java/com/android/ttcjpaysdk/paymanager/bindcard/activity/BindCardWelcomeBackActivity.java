/*
 * Single-fragment activity showing WelcomeBackFragment. createIntent carries the AgreementResponse
 * under "param_ul_params", the same key that the first-step and phone pages use.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import g.channel.union.AgreementResponse;
import g.channel.union.SingleFragmentActivity;
import g.channel.union.WelcomeBackFragment;

public class BindCardWelcomeBackActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new WelcomeBackFragment();
    }

    public static Intent createIntent(Context context, AgreementResponse params) {
        Intent intent = new Intent(context, BindCardWelcomeBackActivity.class);
        intent.putExtra("param_ul_params", params);
        return intent;
    }
}
