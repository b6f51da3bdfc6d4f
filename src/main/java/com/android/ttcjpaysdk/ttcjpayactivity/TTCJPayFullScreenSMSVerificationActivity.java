/*
 * Hosts the full-screen SMS verification page as a single-fragment activity whose content is a
 * lazily created SmsVerifyFragment. Callers build the launch Intent with newIntent, which stores
 * the mobile number and pay-confirm fields as string extras. The theme follows the cashier's
 * showStyle. A back press reports a close click to the cashier observer. exitPage posts a
 * DrawerHideEvent on EventBus2, so subscribers such as the real-name verification page close along
 * with it.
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
import g.channel.union.EventBus2;
import g.channel.union.SmsVerifyFragment;
import g.channel.union.ActivityStyler;
import g.channel.union.SwipeBackHelper;

import java.util.Map;

public class TTCJPayFullScreenSMSVerificationActivity extends BaseSingleFragmentActivity {
    private SmsVerifyFragment contentDelegate;
    private SwipeBackHelper titleBar;

    public TTCJPayFullScreenSMSVerificationActivity() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns swipe-back off; because setTitleBarLoading checks for null, this does nothing if
        // initContent has not yet created the title bar.
        this.setTitleBarLoading(false);
    }

    @Override
    public int getThemeResId() {
        // Uses the dark cursor theme only when showStyle is 4; it uses the light theme otherwise,
        // including when no cash desk info is loaded.
        return CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4 ? R.style.TT_CJ_Pay_Cursor_Dark : R.style.TT_CJ_Pay_Cursor_Light;
    }

    @Override
    public BaseIntentFragment getPageInfo() {
        // Creates the fragment once and reuses it, so repeated calls return the same instance.
        if (this.contentDelegate == null) {
            this.contentDelegate = new SmsVerifyFragment();
        }

        return this.contentDelegate;
    }

    public void setTitleBarLoading(boolean loading) {
        if (this.titleBar != null) {
            this.titleBar.setSwipeEnabled(loading);
        }

    }

    @Override
    public void initContent() {
        ActivityStyler.styleWindow(this);
        this.titleBar = new SwipeBackHelper(this);
        // Uses a fully transparent ARGB mask, so swiping shows no dimming behind the page.
        this.titleBar.setMaskColor("#00000000");
        this.setRootBackground("#f4f5f6");
        ActivityStyler.styleRootLayout(this, this.rootView);
    }

    public static Intent newIntent(Context context, String mobile, String payConfirmPwd, String payConfirmPayType, String payConfirmPayMethod, String payConfirmCardNo, String payFlowNo) {
        return (new Intent(context, TTCJPayFullScreenSMSVerificationActivity.class)).putExtra("param_mobile", mobile).putExtra("param_pay_confirm_pwd", payConfirmPwd).putExtra("param_pay_confirm_pay_type", payConfirmPayType).putExtra("param_pay_confirm_payment_method", payConfirmPayMethod).putExtra("param_pay_confirm_card_no", payConfirmCardNo).putExtra("param_pay_flow_no", payFlowNo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, so the click is still reported while the page closes.
        this.initFragment();
    }

    // Reports the close-button click on this page.
    private void initFragment() {
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            Map<String, String> statusEventParams = PayUtils.getRequestParams(this, null);
            // Adds the button name to the shared request params before the event is sent.
            statusEventParams.put("button_name", "关闭");
            CashierManager.getInstance().getObserver().onEvent("wallet_sms_check_fullscreen_page_click", statusEventParams);
        }

    }

    @Override
    public void exitPage() {
        super.exitPage();
        // Posts the event after the base exit, so subscribers such as
        // TTCJPayVerifiedRealNameActivity finish together with this page.
        EventBus2.INSTANCE.postEvent(new DrawerHideEvent());
    }
}
