/*
 * Implements WithdrawService by building intents for the pay-manager activities, starting some of
 * them with an animation, and by handing binding, withdraw-create and event upload to
 * BindCardRouter, WithdrawNavigator and BindCardEventUtils. Static BindCardRouter fields such as
 * sourceType, needBankMobile and specificCampaignNo carry state between calls. For example,
 * startActivateCardActivityForPay sets sourceType to 1005 before it opens the password component,
 * and fetchUnionPassAndULPayParams later reads whatever sourceType holds.
 */
package com.android.ttcjpaysdk.paymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.ttcjpaysdk.paymanager.mybankcard.activity.BankCardActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordComponentActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawMainActivity;

import g.channel.union.RequestCall;
import g.channel.union.RequestCallback;
import g.channel.union.BindCardEventUtils;
import g.channel.union.BindCardRouter;
import g.channel.union.PayUtils;
import g.channel.union.WithdrawService;
import g.channel.union.WithdrawNavigator;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges WithdrawService to this package's activities. Most methods forward to static helpers,
 * so state set here is shared process-wide.
 */
public class TTCJPayWithdrawService implements WithdrawService {

    @Override
    public void startTTCJPayForgotPasswordActivity(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        context.startActivity(intent);
        // The transition animation is applied only when the context is an Activity, and any other
        // context starts the page with the default transition.
        if (context instanceof Activity) {
            PayUtils.setActivityAddAnimation((Activity)context);
        }
    }

    /**
     * The intent is returned without being started, so the caller decides how to launch it and
     * which animation to use.
     */
    @Override
    public Intent getTTCJPayBankCardActivityIntent(Context context) {
        Intent intentBankCardActivity = new Intent(context, BankCardActivity.class);
        return intentBankCardActivity;
    }

    @Override
    public Intent getTTCJPayPasswordComponentActivityIntent(Context context) {
        Intent intent = new Intent(context, PasswordComponentActivity.class);
        return intent;
    }

    @Override
    public void fetchUnionPassAndULPayParams(Context context, Callback2 callback) {
        // Reads whatever sourceType BindCardRouter currently holds, so the result depends on the
        // last code that set that static field.
        BindCardRouter.startBindCardFlow(context, BindCardRouter.sourceType, callback);
    }

    /**
     * Unlike fetchUnionPassAndULPayParams, this passes 1005 explicitly, so the source given to the
     * flow does not depend on the shared sourceType.
     */
    @Override
    public void fetchUnionPassAndULPayParamsForPay(Context context,Callback2 callback) {
        BindCardRouter.startBindCardFlow(context, 1005, callback);
    }

    @Override
    public RequestCall getWithdrawCreateRequest(RequestCallback response) {
        // This is a straight pass-through, and the caller runs the returned RequestCall.
        return WithdrawNavigator.getWithdrawCreateRequest(response);
    }

    @Override
    public void processWithdrawCreateResponse(Context context, JSONObject jsonObject, boolean isClose, long startTime, PayUtils.LoadingHandle loadingHandle) {
        WithdrawNavigator.processWithdrawCreateResponse(context, jsonObject, isClose, startTime, loadingHandle);
    }

    @Override
    public void uploadBindPhoneEvent(Context context, String url, Map<String, String> paramsMap) {
        BindCardEventUtils.uploadBindPhoneEvent(context, url, paramsMap);
    }

    @Override
    public void startTTCJPayWithdrawMainActivity(Context context) {
        Intent intent = new Intent(context, WithdrawMainActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            // The withdraw main page uses the fade animation, where the other launches in this
            // class use the add animation.
            PayUtils.setActivityFadeAnimation((Activity)context);
        }

    }

    @Override
    public void startTTCJPayBankCardActivity(Context context, String cardId) {
        Intent intent = new Intent(context, BankCardActivity.class);
        // A null or empty cardId leaves the extra out, so BankCardActivity gets no card uid at all
        // rather than an empty one.
        if (!TextUtils.isEmpty(cardId)) {
            intent.putExtra("TTCJPayKeyBankCardUidParams", cardId);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            PayUtils.setActivityAddAnimation((Activity)context);
        }

    }

    @Override
    public void setSpecificCampaignNo(String campaignNo) {
        // This writes the static field directly, so the value stays visible to every
        // BindCardRouter reader until it is set again. getSpecificCampaignNo returns it unchanged,
        // which may be null.
        BindCardRouter.specificCampaignNo = campaignNo;
    }

    @Override
    public String getSpecificCampaignNo() {
        return BindCardRouter.specificCampaignNo;
    }

    @Override
    public void startActivateCardActivityForPay(Activity activity,String need_bank_mobile) {
        // A null activity makes this a no-op and leaves the shared BindCardRouter fields
        // unchanged.
        if (activity != null) {
            // The source is set before the launch so the pages that follow see 1005, the same
            // value that fetchUnionPassAndULPayParamsForPay passes.
            BindCardRouter.sourceType = 1005;
            BindCardRouter.needBankMobile = need_bank_mobile;
            Intent intent = new Intent(activity,PasswordComponentActivity.class);
            // Execute type 11 selects which flow the password component runs for this launch.
            intent.putExtra("TTCJPayKeyPasswordExecuteTypeParams", 11);
            activity.startActivity(intent);
            PayUtils.setActivityAddAnimation(activity);
        }
    }
}
