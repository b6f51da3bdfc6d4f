/*
 * Hosts one withdrawal verification step at a time: a password fragment, an SMS code fragment or a
 * third fragment, chosen by an int check type read from the launch intent. The checkType field and
 * the three fragment fields are the shared state. A fragment field is non-null while that fragment
 * is created and not yet removed, and checkType says which fragment back presses and agreement
 * results go to. Switching types hides and drops the current fragment, then shows or creates the
 * target one. Two local broadcasts can close the screen from elsewhere, and an agreement screen
 * opened from here reports back through onActivityResult.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import g.channel.union.AgreementResponse;
import g.channel.union.PayConstants;
import g.channel.union.PayUtils;
import g.channel.union.BaseIntentFragment;
import g.channel.union.CashierManager;
import g.channel.union.UserIdentity;
import g.channel.union.Refreshable;
import g.channel.union.SingleFragmentActivity2;
import g.channel.union.UiHelper;
import g.channel.union.WithdrawPasswordFragment;
import g.channel.union.WithdrawQuery;
import g.channel.union.VerificationCodeFragment;
import g.channel.union.WithdrawThirdFragment;

import org.json.JSONObject;

public class WithdrawPwdOrSmsCodeCheckActivity extends SingleFragmentActivity2 implements Refreshable {

    //检验方式
    public static final String CHECK_TYPE_PARAMS_KEY = "TTCJPayKeyWithdrawCheckTypeParams";
    public static final String AMOUNT_PARAMS_KEY = "TTCJPayKeyWithdrawAmountParams";
    /**
     * Intent extra read in createFirstFragment to seed smsToken; it is only copied when present,
     * so the field otherwise keeps its empty-string default.
     */
    public static final String SMS_TOKEN_PARAMS_KEY = "TTCJPayKeyWithdrawSmsTokenParams";
    /**
     * Check type values used by every switch in this class; any other value falls to the default
     * branches, where nothing is shown and createFragmentForType returns null.
     */
    public static final int CHECK_TYPE_PASSWORD = 0;
    public static final int CHECK_TYPE_SMS = 1;
    public static final int CHECK_TYPE_THIRD = 2;
    /**
     * Request code for the agreement screen; onActivityResult only acts when it sees this code
     * together with RESULT_OK.
     */
    public static final int AGREEMENT_REQUEST_CODE = 1000;
    /**
     * Defaults to password when the intent carries no check type. Only createFirstFragment and
     * switchCheckType reassign it.
     */
    private int checkType = CHECK_TYPE_PASSWORD;

    //sms
    private String smsToken = "";
    /**
     * Free-form value held for other code through setExtraParam/getExtraParam; nothing in this
     * class reads it.
     */
    private String extraParam = "";

    /**
     * Null means that fragment was never created or was dropped by removeFragment;
     * getFragmentCount counts the non-null ones.
     */
    private WithdrawPasswordFragment passwordFragment;
    private VerificationCodeFragment smsFragment;
    private WithdrawThirdFragment thirdFragment;

    private WithdrawPwdOrSmsCodeCheckActivity.AllPageFinishReceiver allPageFinishReceiver
            = new WithdrawPwdOrSmsCodeCheckActivity.AllPageFinishReceiver();
    private StepFinishReceiver stepFinishReceiver = new StepFinishReceiver();

    /**
     * Closes this screen with no exit transition when the all-page finish action arrives. The
     * isFinishing guard skips activities that are already closing.
     */
    class AllPageFinishReceiver extends BroadcastReceiver {

        private AllPageFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            if ("com.android.ttcjpaysdk.bind.card.all.page.finish.action".equals(intent.getAction())) {
                WithdrawPwdOrSmsCodeCheckActivity.this.finish();
                WithdrawPwdOrSmsCodeCheckActivity.this.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Same closing behaviour as AllPageFinishReceiver, but for the step finish action; each
     * receiver has its own IntentFilter in onCreate.
     */
    class StepFinishReceiver extends BroadcastReceiver {

        private StepFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            if ("com.android.ttcjpaysdk.bind.card.step.finish.action".equals(intent.getAction())) {
                WithdrawPwdOrSmsCodeCheckActivity.this.finish();
                WithdrawPwdOrSmsCodeCheckActivity.this.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Reuses the back logic, so a refresh while on the third type returns to SMS instead of
     * closing.
     */
    @Override
    public void onRefresh() {
        onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        UiHelper.initActivity(this);
        super.onCreate(savedInstanceState);
        // Local broadcasts stay inside this process; both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(allPageFinishReceiver, new IntentFilter("com.android.ttcjpaysdk.bind.card.all.page.finish.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stepFinishReceiver, new IntentFilter("com.android.ttcjpaysdk.bind.card.step.finish.action"));
        // Fades the root from alpha 0x01 to 0x4D (77 of 255, about 30%) black; the start value
        // matches getRootBackgroundColor.
        animateBackground(rootLayout, 0x01000000, 0x4D000000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (allPageFinishReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(allPageFinishReceiver);
        if (stepFinishReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stepFinishReceiver);
    }

    /**
     * Reads the check type and SMS token from the intent first, because createFragmentForType
     * picks the fragment from checkType.
     */
    @Override
    public BaseIntentFragment createFirstFragment() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(WithdrawPwdOrSmsCodeCheckActivity.CHECK_TYPE_PARAMS_KEY)) {
                checkType = getIntent().getIntExtra(WithdrawPwdOrSmsCodeCheckActivity.CHECK_TYPE_PARAMS_KEY, CHECK_TYPE_PASSWORD);
            }
            if (getIntent().hasExtra(SMS_TOKEN_PARAMS_KEY)) {
                smsToken = getIntent().getStringExtra(SMS_TOKEN_PARAMS_KEY);
            }
        }
        return createFragmentForType();
    }

    @Override
    public void onFinish() {
        PayUtils.setActivityFadeAnimation(this);
    }

    /**
     * The early return makes a repeated switch a no-op. checkType must be updated before
     * showCurrentFragment, because creating a missing fragment reads it. Example: back on the
     * third type calls this with (THIRD, SMS); it hides the third fragment and nulls it, sets
     * checkType to SMS, then shows the existing SMS fragment or creates a new one.
     */
    public void switchCheckType(int currentCheckType, int targetCheckType, boolean animate) {
        if (this.checkType == targetCheckType) return;
        removeFragment(currentCheckType, animate);
        this.checkType = targetCheckType;
        dispatchUserVisible(animate);
        showCurrentFragment(animate);
    }

    /**
     * Removal follows the passed type, not checkType. Nulling the field makes the next visit build
     * a fresh fragment instead of reusing the hidden one.
     */
    public void removeFragment(int currentCheckType, boolean animate) {
        switch (currentCheckType) {
            case CHECK_TYPE_PASSWORD:
                hideFragment(passwordFragment, animate);
                passwordFragment = null;
                break;
            case CHECK_TYPE_SMS:
                hideFragment(smsFragment, animate);
                smsFragment = null;
                break;
            case CHECK_TYPE_THIRD:
                hideFragment(thirdFragment, animate);
                thirdFragment = null;
                break;
            default:
                break;
        }
    }

    /**
     * Sends onVisibilityChanged(animate, false) to whichever of the password and SMS fragments
     * still exist; the third fragment is not notified here.
     */
    private void dispatchUserVisible(boolean animate) {
        if (passwordFragment != null) {
            passwordFragment.onVisibilityChanged(animate, false);
        }
        if (smsFragment != null) {
            smsFragment.onVisibilityChanged(animate, false);
        }
    }

    /**
     * Reuses the stored fragment for checkType when there is one, otherwise builds and adds a new
     * one.
     */
    private void showCurrentFragment(boolean animate) {
        switch (checkType) {
            case CHECK_TYPE_PASSWORD:
                if (passwordFragment == null) {
                    addFragment(createFragmentForType(), animate);
                } else {
                    showFragment(passwordFragment, animate);
                }
                break;
            case CHECK_TYPE_SMS:
                if (smsFragment == null) {
                    addFragment(createFragmentForType(), animate);
                } else {
                    showFragment(smsFragment, animate);
                }
                break;
            case CHECK_TYPE_THIRD:
                if (thirdFragment == null) {
                    addFragment(createFragmentForType(), animate);
                } else {
                    showFragment(thirdFragment, animate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a new instance and overwrites the matching field; an unknown type leaves
     * every field alone and returns null.
     */
    private BaseIntentFragment createFragmentForType() {
        switch (checkType) {
            case CHECK_TYPE_PASSWORD:
                passwordFragment = new WithdrawPasswordFragment();
                return passwordFragment;
            case CHECK_TYPE_SMS:
                smsFragment = new VerificationCodeFragment();
                return smsFragment;
            case CHECK_TYPE_THIRD:
                thirdFragment = new WithdrawThirdFragment();
                return thirdFragment;
            default:
                break;
        }
        return null;
    }

    /**
     * Result ranges from 0 to 3.
     */
    public int getFragmentCount() {
        int count = 0;
        if (passwordFragment != null) count++;
        if (smsFragment != null) count++;
        if (thirdFragment != null) count++;
        return count;
    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public String getRootBackgroundColor() {
        return "#01000000";
    }

    /**
     * Ignored while UiHelper.isClickValid returns false or the screen is busy. Password and SMS
     * close the screen; the third type steps back to SMS instead.
     */
    @Override
    public void onBackPressed() {
        if (!UiHelper.isClickValid() || isBusy()) {
            return;
        }
        switch (checkType) {
            case CHECK_TYPE_PASSWORD:
                closeWithAnimation(passwordFragment);
                break;
            case CHECK_TYPE_SMS:
                closeWithAnimation(smsFragment);
                break;
            case CHECK_TYPE_THIRD:
                switchCheckType(CHECK_TYPE_THIRD, CHECK_TYPE_SMS, true);
                break;
            default:
                break;
        }
    }


    /**
     * Every intent built here starts on the SMS type, with entry source 1 and the "can't receive
     * code" view turned on.
     */
    public static Intent createIntent(Context context, AgreementResponse verifyParams, UserIdentity realNameInfo,
                                      String sendSmsToken, boolean isResetPassword) {
        return new Intent(context, WithdrawPwdOrSmsCodeCheckActivity.class)
                .putExtra("param_ul_pay_send_sms_token", sendSmsToken)
                .putExtra("param_ul_pay_sms_need_params", verifyParams)
                .putExtra("param_ul_pay_sms_real_name", realNameInfo)
                .putExtra("param_verify_code_enter_from", 1)
                .putExtra("param_is_reset_password", isResetPassword)
                .putExtra("param_show_cannot_receive_verification_code_view", true)
                .putExtra(CHECK_TYPE_PARAMS_KEY, CHECK_TYPE_SMS);

    }

    /**
     * Putting the same key again replaces the value, so this intent differs from createIntent only
     * in entry source 2.
     */
    public static Intent createIntentFromVerify(Context context, AgreementResponse verifyParams, UserIdentity realNameInfo,
                                                String sendSmsToken, boolean isResetPassword) {
        return createIntent(context, verifyParams, realNameInfo, sendSmsToken, isResetPassword)
                .putExtra("param_verify_code_enter_from", 2);
    }

    /**
     * Empty or null URLs are ignored. The process info comes from
     * CashierManager.withdrawCashDeskInfo when it is set, otherwise null, and the query result is
     * discarded.
     */
    public void openWebUrl(String cjUrl) {
        if (TextUtils.isEmpty(cjUrl)) {
            return;
        }
        WithdrawQuery.query(this, cjUrl, (CashierManager.withdrawCashDeskInfo != null) ? CashierManager.withdrawCashDeskInfo.processInfo : null, false, new WithdrawQuery.QueryCallback() {
            @Override
            public void onResult(JSONObject result) {

            }
        });
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getExtraParam() {
        return extraParam;
    }

    /**
     * Does nothing without at least one agreement. The mode argument is 1 for exactly one
     * agreement and 0 for several (e.g. size 3 gives 0). The outcome returns to onActivityResult
     * under AGREEMENT_REQUEST_CODE.
     */
    public void openAgreement(boolean animate) {
        if (CashierManager.withdrawMethod == null || CashierManager.withdrawMethod.agreements == null || CashierManager.withdrawMethod.agreements.size() == 0) {
            return;
        }
        startActivityForResult(WithdrawAgreementActivity.createIntent(this, CashierManager.withdrawMethod.agreements.size() == 1 ? 1 : 0,
                CashierManager.withdrawMethod.agreements, false, !animate,
                true, animate, PayConstants.ActionType.WITHDRAW), AGREEMENT_REQUEST_CODE);
        PayUtils.setActivityFadeAnimation(this);
    }

    /**
     * Only an OK result from the agreement screen goes on. The password fragment then checks the
     * agreement and submits, and the SMS fragment submits only if its input is complete; other
     * types and cancelled results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AGREEMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            switch (checkType) {
                case CHECK_TYPE_PASSWORD:
                    if (passwordFragment != null) {
                        passwordFragment.checkAgreementAndSubmit();
                    }
                    break;
                case CHECK_TYPE_SMS:
                    if (smsFragment != null) {
                        smsFragment.autoSubmitIfComplete();
                    }
                    break;
            }
        }
    }
}
