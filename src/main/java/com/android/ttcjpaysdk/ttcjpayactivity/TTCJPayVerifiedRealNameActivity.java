/*
 * Hosts the real-name verification page as a single-fragment activity around a lazily created
 * RealNameVerifyFragment. It is launched through newIntent, which carries the name, password, pay
 * type, method and card number as extras. The activity registers on EventBus2 in onCreate and
 * unregisters in onDestroy. While registered, a DrawerHideEvent finishes it without an exit
 * animation. Back presses report a back-click event to the cashier observer, when one exists, and
 * then finish the page.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;


import g.channel.union.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import g.channel.union.BaseIntentFragment;
import g.channel.union.BaseSingleFragmentActivity;
import g.channel.union.CashierManager;
import g.channel.union.PayUtils;
import g.channel.union.DrawerHideEvent;
import g.channel.union.Event;
import g.channel.union.EventBus2;
import g.channel.union.EventSubscriber;
import g.channel.union.RealNameVerifyFragment;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

import java.util.Map;

public class TTCJPayVerifiedRealNameActivity extends BaseSingleFragmentActivity implements EventSubscriber {
    private SwipeBackHelper titleBar;
    private RealNameVerifyFragment contentDelegate;

    public TTCJPayVerifiedRealNameActivity() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops delivering events once the
        // activity is destroyed.
        EventBus2.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.INSTANCE.unregister(this);
    }

    @Override
    public int getThemeResId() {
        return CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4 ? R.style.TT_CJ_Pay_Cursor_Dark : R.style.TT_CJ_Pay_Cursor_Light;
    }

    @Override
    public BaseIntentFragment getPageInfo() {
        if (this.contentDelegate == null) {
            // Creates the fragment once and returns the same instance on every later call.
            this.contentDelegate = new RealNameVerifyFragment();
        }

        return this.contentDelegate;
    }

    @Override
    public void initContent() {
        ActivityStyler.styleWindow(this);
        this.titleBar = new SwipeBackHelper(this);
        this.titleBar.setMaskColor("#00000000");
        this.setRootBackground("#f4f5f6");
        ActivityStyler.styleRootLayout(this, this.rootView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The params are built before the observer check, so they are computed even when no
        // observer receives them.
        Map<String, String> statusEventParams = PayUtils.getRequestParams(this, null);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_riskcontrol_identified_page_back_click", statusEventParams);
        }

        // super.onBackPressed may already have finished the activity; calling finish again has no
        // further effect.
        this.finish();
    }

    public static Intent newIntent(Context packageContext, String realName, String pwd, String payType, String payMethod, String cardNo) {
        Intent intent = new Intent(packageContext, TTCJPayVerifiedRealNameActivity.class);
        intent.putExtra("tt_cj_pay_verified_real_name", realName);
        intent.putExtra("tt_cj_pay_verified_real_name_pay_type", payType);
        intent.putExtra("tt_cj_pay_verified_real_name_pwd", pwd);
        intent.putExtra("tt_cj_pay_verified_real_name_payment_method", payMethod);
        intent.putExtra("tt_cj_pay_verified_real_name_card_no", cardNo);
        return intent;
    }

    @Override
    public void onEvent2(Event event) {
        // The isFinishing check skips a page that is already closing, so a repeated event does not
        // finish it twice.
        if (event instanceof DrawerHideEvent && !this.isFinishing()) {
            this.finish();
            // Zero animation resources remove the close transition, so the page disappears
            // together with the drawer.
            this.overridePendingTransition(0, 0);
        }

    }

    @Override
    public Class<Event>[] getSubscribedEvents() {
        // Declares the one event type this subscriber handles; onEvent2 still checks the type
        // itself.
        return new Class[]{DrawerHideEvent.class};
    }
}
