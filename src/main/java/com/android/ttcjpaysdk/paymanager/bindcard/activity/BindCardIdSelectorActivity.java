/*
 * The caller's current ID travels only as the intent extra under currentIdKey, and the fragment is
 * given an empty arguments bundle. The root view is styled through ActivityStyler after its color
 * is set to transparent.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.activity;


import g.channel.union.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import g.channel.union.ActivityStyler;
import g.channel.union.PayBaseActivity;
import g.channel.union.IdTypeFragment;
import g.channel.union.PayUtils;

/**
 * Overlay activity hosting IdTypeFragment on a transparent root. Tapping outside the fragment
 * closes it.
 */
public class BindCardIdSelectorActivity extends PayBaseActivity {
    public static final String currentIdKey = "param_current_id";
    public ViewGroup rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_cj_pay_activity_single_fragment_layout);
        rootView = (ViewGroup) findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view);
        rootView.setBackgroundColor(getResources().getColor(R.color.tt_cj_pay_color_trans));
        ActivityStyler.styleRootLayout(this, rootView);

        Fragment fragment = new IdTypeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction proceed even if the activity state was
        // already saved, in which case the change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.tt_cj_pay_single_fragment_container, fragment).commitAllowingStateLoss();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing uses the fade animation, matching how an overlay disappears rather than
                // a page pushed with the add animation.
                PayUtils.setActivityFadeAnimation(BindCardIdSelectorActivity.this);
            }
        });
    }

    public static Intent createIntent(Context context, String curID) {
        Intent intent = new Intent(context, BindCardIdSelectorActivity.class);
        intent.putExtra(currentIdKey, curID);
        return intent;
    }
}
