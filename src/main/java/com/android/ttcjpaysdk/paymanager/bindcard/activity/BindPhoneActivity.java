/*
 * Single-fragment activity hosting BindPhoneFragment. createIntent passes the new phone number
 * under newPhoneNumKey and the AgreementResponse under the literal "param_ul_params", which other
 * bind-card pages also use.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import g.channel.union.AgreementResponse;
import g.channel.union.BindPhoneFragment;
import g.channel.union.SingleFragmentActivity;

public class BindPhoneActivity extends SingleFragmentActivity {
    public static final String newPhoneNumKey = "param_new_phone_num";

    @Override
    public Fragment createFragment() {
        return new BindPhoneFragment();
    }

    public static Intent createIntent(Context context, AgreementResponse ulParams, String newPhoneNum) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(newPhoneNumKey, newPhoneNum);
        intent.putExtra("param_ul_params", ulParams);
        return intent;
    }
}
