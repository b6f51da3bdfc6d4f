/*
 * A full-screen activity that hosts one health fragment. The fragment is chosen from boolean
 * intent extras, and the extras that go with it are copied into the fragment's arguments. It
 * registers a Navigator under my_nav_host_fragment while it lives, so other code, such as
 * TTServiceImpl, can look it up with NavigatorRegistry.get.
 */
package com.bytedance.ugame.sdk.module.account.health.ui;


import g.channel.union.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import g.channel.union.HealthExitFragment;
import g.channel.union.CurfewFragment;
import g.channel.union.WarningFragment;
import g.channel.union.RealNameAuthFragment;
import g.channel.union.BaseActivity;
import g.channel.union.Navigator;
import g.channel.union.NavigatorRegistry;

/**
 * 游戏防沉迷 Activity
 */

public class HealthActivity extends BaseActivity {

    /**
     * Created in onCreate and used by showFragment to swap in the chosen fragment.
     */
    Navigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health);

        // Registered under the container id and released again in onDestroy.
        navigator = NavigatorRegistry.create(R.id.my_nav_host_fragment, getSupportFragmentManager());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle args = new Bundle();
        // Checked in the order curfew, warning, exit, real-name, and only the first true flag
        // counts; with none set, no fragment is shown.
        if (isCurfewRequested()) {
            // A missing begin or end time reaches the fragment as 0.
            args.putLong("curfew_begin_time", getIntent().getLongExtra("curfew_begin_time", 0));
            args.putLong("curfew_end_time", getIntent().getLongExtra("curfew_end_time", 0));
            showFragment(new CurfewFragment(), args);
        } else if (isWarningRequested()) {
            args.putString("hint", getIntent().getStringExtra("hint"));
            showFragment(new WarningFragment(), args);
        } else if (isExitRequested()) {
            args.putString("hint", getIntent().getStringExtra("hint"));
            // An absent allow_close reaches the fragment as true, while onBackPressed reads the
            // same missing extra as false.
            args.putBoolean("allow_close", getIntent().getBooleanExtra("allow_close", true));
            showFragment(new HealthExitFragment(), args);
        } else if (isRealNameAuthRequested()) {
            args.putString("hint", getIntent().getStringExtra("hint"));
            args.putBoolean("allow_close", getIntent().getBooleanExtra("allow_close", true));
            args.putBoolean("allow_back", getIntent().getBooleanExtra("allow_back", true));
            // Always true from this activity, which marks the real-name fragment as opened by the
            // health flow.
            args.putBoolean("is_from_health", true);
            args.putString("enter_from", getIntent().getStringExtra("enter_from"));
            showFragment(new RealNameAuthFragment(), args);
        }
    }

    /**
     * 如果不允许关闭，屏蔽返回键
     */
    @Override
    public void onBackPressed() {
        // The back key works only when allow_close was put in the intent as true; when the extra
        // is missing, the key press is ignored.
        boolean allow_close = getIntent().getBooleanExtra("allow_close", false);
        if (allow_close) {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment, Bundle args) {
        // Arguments are attached before the fragment is handed to the navigator, so they are
        // present when it is created.
        fragment.setArguments(args);
        navigator.replace(fragment);
    }

    private boolean isExitRequested() {
        return getIntent().getBooleanExtra("exit", false);
    }

    private boolean isCurfewRequested() {
        return getIntent().getBooleanExtra("curfew", false);
    }

    private boolean isRealNameAuthRequested() {
        return getIntent().getBooleanExtra("real_name_auth", false);
    }

    private boolean isWarningRequested() {
        return getIntent().getBooleanExtra("warning", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigatorRegistry.destroy(R.id.my_nav_host_fragment);
    }
}
