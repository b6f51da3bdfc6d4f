/*
 * Runs a server-side pay check before an order proceeds and reports the result to a
 * UnionPayProcessor.OrderCallback. checkPay puts the order fields into a string map. In
 * stand-alone mode it first makes sure a phone login token exists, starting a phone login when the
 * token is empty. requestPayCheck shows a loading dialog and enqueues the call. It answers failure
 * flags in the body by opening account flows or showing toasts, then logs the result through
 * PayLogReporter. The stored context and the dialog are instance state shared across reruns on the
 * same object.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.channel.account.StandAloneVisitorLoginManager;
import com.bytedance.ugame.channel.pay.api.IPayCheckApi;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.rocketapi.account.IAccountCallback;
import com.bytedance.ugame.rocketapi.account.UserInfoResult;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayChecker {
    // Server error code whose message is shown to the user as a toast
    private static final int TOAST_ERROR_CODE = -4001;
    private IRetrofit retrofit = ServiceManager.get().getService(IRetrofitService.class).getRetrofit(ChannelConstants.GSDK_SERVER_URL);
    private Context mContext;
    private LoadingDialog loadingDialog;

    /**
     * Static entry used by the anonymous callbacks to restart the same request with the same api,
     * map and account service.
     */
    public static void runPayCheck(PayChecker payChecker, Context context, PayParams2 payParams, UnionPayProcessor.OrderCallback callback, IPayCheckApi api, Map map, ITTAccountService accountService) {
        payChecker.requestPayCheck(context, payParams, callback, api, map, accountService);
    }

    /**
     * Unlike order creation, null values are not filtered out of this map before it is sent.
     */
    public void checkPay(final Activity context, final PayParams2 payParams, final UnionPayProcessor.OrderCallback callback) {
        this.mContext = context;
        final IPayCheckApi api = retrofit.create(IPayCheckApi.class);
        final Map<String, String> map = new HashMap<>();
        map.put("cp_order_id", payParams.getCpOrderId());
        map.put("sdk_open_id", payParams.getSdkOpenId());
        map.put("total_amount", String.valueOf(payParams.getAmount()));
        map.put("product_id", payParams.getProductId());
        map.put("product_name", payParams.getProductName());
        map.put("product_desc", payParams.getProductDesc());
        map.put("callback_url", payParams.getCallbackUrl());
        map.put("extra_info", payParams.getExtraInfo());
        // Fetched once and passed along, so the health-warning and real-name flows in the response
        // use this same service.
        final ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        // Stand-alone mode needs a phone login token before the pay check
        if (SdkCoreData.getInstance().isStandAlone() && TextUtils.isEmpty(StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken())) {
            // Returns right after starting the login; the check runs only from onSuccess, which
            // adds the newly obtained token to the shared map. On failure the callback gets
            // userInfo's code and message, or -1 and a fixed message when userInfo is null.
            StandAloneVisitorLoginManager.getInstance().startStandAlonePhoneLogin(context, null, new IAccountCallback<UserInfoResult>() {
                @Override
                public void onSuccess(@Nullable UserInfoResult userInfo) {
                    map.put("mobile_access_token", StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken());
                    runPayCheck(PayChecker.this, context, payParams, callback, api, map, accountService);
                }

                @Override
                public void onFailed(@Nullable UserInfoResult userInfo) {
                    PayLogReporter.reportCreateProductResult(payParams.getProductId(), payParams.getProductName(), payParams.getAmount(), 0, userInfo == null ? -1 : userInfo.code, userInfo == null ? "StandAlonePhoneLogin Error" : userInfo.message);
                    BenefitsResponse response = new BenefitsResponse();
                    response.code = userInfo != null ? userInfo.code : -1;
                    response.msg = userInfo != null ? userInfo.message : "StandAlonePhoneLogin Error";
                    callback.handleOrderFailure(response);
                }
            });
            return;
        }
        // A token already exists, so it is attached and the check proceeds directly.
        if (SdkCoreData.getInstance().isStandAlone()) {
            map.put("mobile_access_token", StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken());
        }
        requestPayCheck(context, payParams, callback, api, map, accountService);
    }

    private void requestPayCheck(final Context context, final PayParams2 payParams, final UnionPayProcessor.OrderCallback callback, IPayCheckApi api, Map<String, String> map, final ITTAccountService accountService) {
        // The dialog is created only when the field is null. Dismissing it later does not reset
        // the field, so a rerun on the same instance shows no new dialog.
        if (context != null && loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }
        api.checkPay(true, map).enqueue(new Callback<BenefitsResponse>() {
            @Override
            public void onResponse(Call<BenefitsResponse> call, final SsResponse<BenefitsResponse> response) {
                try {
                    // This early return still passes through finally, so the dialog is dismissed
                    // and the context released.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        callback.handleOrderSuccess(response.body());
                        PayLogReporter.reportCreateProductResult(payParams.getProductId(), payParams.getProductName(), payParams.getAmount(), 1, 0, "");
                        return;
                    }
                    if (response.body() != null) {
                        // The flags are tested in a fixed order, so a body matching several is
                        // handled only by the first. The phone login started here does not rerun
                        // the check; the order still fails below.
                        if (response.body().isStandAloneLoginRequired() && SdkCoreData.getInstance().isStandAlone()) {
                            StandAloneVisitorLoginManager.getInstance().startStandAlonePhoneLogin(context, null, new IAccountCallback<UserInfoResult>() {
                                @Override
                                public void onSuccess(@Nullable UserInfoResult userInfo) {
                                    ToastUtils.showToast(context, "登录成功");
                                }

                                @Override
                                public void onFailed(@Nullable UserInfoResult userInfo) {
                                }
                            });
                        } else if (response.body().isHealthWarning()) {
                            accountService.healthWarning(context, response.body().msg);
                        } else {
                            // Only this branch returns before logging and failing. The outcome
                            // waits on verification: success reruns the check with the same map,
                            // and failure logs and fails with this original body. Finally still
                            // runs now, dismissing the dialog and clearing mContext while
                            // verification is pending.
                            if (response.body().isRealNameRequired()) {
                                SdkEventReporter.reportNameVerify("pay", 0);
                                accountService.healthRealNameVerify(context, response.body().msg, true, false, "pay", new ICallback<TTUserInfoResult>() {
                                    @Override
                                    public void onFailed(@Nullable TTUserInfoResult o) {
                                        reportVerifyFailure(o);
                                    }

                                    @Override
                                    public void onSuccess(@Nullable TTUserInfoResult o) {
                                        retryPayAfterVerify(o);
                                    }

                                    public void retryPayAfterVerify(@Nullable TTUserInfoResult o) {
                                        mContext = context;
                                        runPayCheck(PayChecker.this, context, payParams, callback, api, map, accountService);
                                    }

                                    public void reportVerifyFailure(@Nullable TTUserInfoResult o) {
                                        PayLogReporter.reportCreateProductResult(payParams.getProductId(), payParams.getProductName(), payParams.getAmount(), 0, response.body().code, response.body().msg);
                                        callback.handleOrderFailure(response.body());
                                    }
                                });
                                return;
                            } else if (response.body().isVisitorUpgradeRequired()) {
                                // Looks the account service up again instead of using the
                                // parameter, then opens the upgrade panel; the order still fails
                                // below.
                                ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
                                accountService.openVisitorUpgradePanel(context, 3, "pay", false);
                            } else if (response.body().isRiskBlocked()
                                    || response.body().isPayLimited()
                                    || response.body().isAccountLimited()) {
                                // Shows the server message for any of these three flags. If the
                                // code is also TOAST_ERROR_CODE, showErrorToast below shows it a
                                // second time.
                                Toast.makeText(context, response.body().msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Every failure with a body that is not deferred to verification ends
                        // here: it is logged with the server code and message, then passed to the
                        // callback.
                        PayLogReporter.reportCreateProductResult(payParams.getProductId(), payParams.getProductName(), payParams.getAmount(), 0, response.body().code, response.body().msg);
                        callback.handleOrderFailure(response.body());
                        // On the first check mContext is still set here, because release runs in
                        // finally. On a rerun after real-name verification it is set again before
                        // the rerun starts.
                        showErrorToast(response);
                    } else {
                        // An empty body is logged and reported as code -1 with a fixed message,
                        // and no toast is shown.
                        PayLogReporter.reportCreateProductResult(payParams.getProductId(), payParams.getProductName(), payParams.getAmount(), 0, -1, "empty response body");
                        BenefitsResponse apiResponse = new BenefitsResponse();
                        apiResponse.code = -1;
                        apiResponse.msg = "empty response body";
                        callback.handleOrderFailure(apiResponse);
                    }
                } finally {
                    // Runs on every path out of onResponse, including both early returns.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    release();
                }
            }

            @Override
            public void onFailure(Call<BenefitsResponse> call, Throwable t) {
                // The log uses the localized message while the callback gets getMessage. The
                // dialog and context are then cleaned up the same way as in onResponse's finally.
                PayLogReporter.reportCreateProductResult(payParams.getProductId(), payParams.getProductName(), payParams.getAmount(), 0, -1, t.getLocalizedMessage());
                BenefitsResponse apiResponse = new BenefitsResponse();
                apiResponse.code = -1;
                apiResponse.msg = t.getMessage();
                callback.handleOrderFailure(apiResponse);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                release();
            }
        });
    }

    /**
     * Clears only the context; the dialog field is left as it is.
     */
    public void release() {
        mContext = null;
    }

    private void showErrorToast(SsResponse<BenefitsResponse> response) {
        if (mContext == null) {
            return;
        }
        // Only code TOAST_ERROR_CODE shows a toast here; other failures show none from this
        // method.
        if (response.body().code == TOAST_ERROR_CODE) {
            Toast.makeText(mContext, response.body().msg, Toast.LENGTH_SHORT).show();
        }
    }

}
