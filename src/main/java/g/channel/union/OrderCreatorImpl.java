/*
 * Creates a payment order on the server and reports the outcome to the caller's callback and to
 * the event log. startPay turns the pay parameters into a string form map. In stand-alone mode it
 * first makes sure a phone login token exists, starting a phone login when it does not.
 * doCreateOrder then sends the map asynchronously and sorts the reply into success, a business
 * failure with a side action such as a prompt or a verification flow, an empty body, or a network
 * failure. The context kept by startPay is shared with showErrorToast until release clears it.
 */
package g.channel.union;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.channel.account.StandAloneVisitorLoginManager;
import com.bytedance.ugame.channel.pay.api.IOrderApi;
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

/**
 * Create order.
 */
public class OrderCreatorImpl implements PayService2 {

    /**
     * Built once in the constructor against the core server URL and reused by every startPay call.
     */
    private IRetrofit retrofit;

    public OrderCreatorImpl() {
        retrofit = ServiceManager.get().getService(IRetrofitService.class).getRetrofit(ChannelConstants.GSDK_SERVER_URL);
    }

    @Override
    public void startPay(Context context, PayParams2 payParam, ICallback<ApiResponse2> callback) {
        // Kept so showErrorToast can reach a context later. Each startPay call overwrites it, and
        // release sets it back to null.
        mContext = context;
        IOrderApi orderApi = retrofit.create(IOrderApi.class);
        // The map is mutable and is passed on to the login callback, which adds
        // mobile_access_token before the order is sent. The amount is sent as decimal text, so 600
        // becomes "600".
        Map<String, String> params = new HashMap<>();
        params.put("cp_order_id", payParam.getCpOrderId());
        params.put("sdk_open_id", payParam.getSdkOpenId());
        params.put("amount", String.valueOf(payParam.getAmount()));
        params.put("product_id", payParam.getProductId());
        params.put("product_name", payParam.getProductName());
        params.put("product_desc", payParam.getProductDesc());
        params.put("callback_url", payParam.getCallbackUrl());
        params.put("extra_info", payParam.getExtraInfo());
        ITTAccountService ttAccountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        // Stand-alone mode with no phone token: the order is put off until the phone login
        // finishes, and startPay returns at once without calling the callback.
        if (SdkCoreData.getInstance().isStandAlone() && TextUtils.isEmpty(StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken())) {
            StandAloneVisitorLoginManager.getInstance().startStandAlonePhoneLogin(context, null, new IAccountCallback<UserInfoResult>() {
                @Override
                public void onSuccess(@Nullable UserInfoResult data) {
                    // The token is read again after login succeeds, so the request carries the
                    // token that login just obtained.
                    params.put("mobile_access_token", StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken());
                    doCreateOrder(context, payParam, callback, orderApi, params, ttAccountService);
                }

                @Override
                public void onFailed(@Nullable UserInfoResult data) {
                    // Without login data the failure is reported and returned with code -1 and a
                    // fixed message; otherwise the login's own code and message are passed
                    // through.
                    PayLogReporter.reportCreateProductResult(payParam.getProductId(), payParam.getProductName(),
                            payParam.getAmount(), 0,
                            data == null ? -1 : data.code,
                            data == null ? "StandAlonePhoneLogin Error" : data.message);
                    ApiResponse2 result = new ApiResponse2();
                    result.code = data != null ? data.code : -1;
                    result.msg = data != null ? data.message : "StandAlonePhoneLogin Error";
                    callback.onFailed(result);
                }
            });
            return;
        }
        // Stand-alone mode with a token already present: it is attached directly and no login is
        // shown.
        if (SdkCoreData.getInstance().isStandAlone()) {
            params.put("mobile_access_token", StandAloneVisitorLoginManager.getInstance().getStandAlonePhoneLoginToken());
        }
        doCreateOrder(context, payParam, callback, orderApi, params, ttAccountService);
    }

    private void doCreateOrder(Context context, PayParams2 payParam, ICallback<ApiResponse2> callback, IOrderApi orderApi, Map<String, String> params, ITTAccountService ttAccountService) {
        // The request is queued asynchronously. Exactly one of onResponse or onFailure runs for
        // it, and each path below ends by calling the callback once, except the real-name path,
        // which waits for verification.
        orderApi.createOrder(true, params).enqueue(new Callback<ApiResponse2>() {
            @Override
            public void onResponse(Call<ApiResponse2> call, SsResponse<ApiResponse2> response) {
                // HTTP error, missing body or a business failure code all take this branch. With a
                // null body it reports and fails the callback with code -1.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                    if (response.body() != null) {
                        // A login-required code in stand-alone mode starts a phone login whose
                        // result only shows a toast. The order is still failed below, so the
                        // caller has to start payment again.
                        if (response.body().isCode1012Or1013() && SdkCoreData.getInstance().isStandAlone()) {
                            StandAloneVisitorLoginManager.getInstance().startStandAlonePhoneLogin(context, null, new IAccountCallback<UserInfoResult>() {
                                @Override
                                public void onSuccess(@Nullable UserInfoResult data) {
                                    ToastUtils.showToast(context, "登录成功");
                                }

                                @Override
                                public void onFailed(@Nullable UserInfoResult data) {
                                }
                            });
                        } else if (response.body().isCode2026()) {
                            ttAccountService.healthWarning(context, response.body().msg);
                        } else if (response.body().isCode2022()) {
                            SdkEventReporter.reportNameVerify("pay", 0);
                            // Real-name verification takes over this response. The method returns
                            // at once, and the callback is invoked later from the verification
                            // result.
                            ttAccountService.healthRealNameVerify(context, response.body().msg, true, false, "pay", new ICallback<TTUserInfoResult>() {

                                @Override
                                public void onSuccess(@Nullable TTUserInfoResult info) {
                                    // After verification succeeds, the whole request is sent again
                                    // with the same map and callback, and the new response goes
                                    // through this same branching.
                                    retryAfterVerify(info);
                                }

                                @Override
                                public void onFailed(@Nullable TTUserInfoResult info) {
                                    reportVerifyFailure(info);
                                }

                                public void retryAfterVerify(@Nullable TTUserInfoResult info) {
                                    doCreateOrder(context, payParam, callback, orderApi, params, ttAccountService);
                                }

                                public void reportVerifyFailure(@Nullable TTUserInfoResult info) {
                                    // Verification failed, so the original server reply is
                                    // reported and handed to the caller unchanged.
                                    PayLogReporter.reportCreateProductResult(payParam.getProductId(), payParam.getProductName(), payParam.getAmount(), 0, response.body().code, response.body().msg);
                                    callback.onFailed(response.body());
                                }
                            });
                            return;
                        } else if (response.body().isCode2019()) {
                            // Opens the visitor upgrade panel. The failure is still reported and
                            // passed to the callback right after.
                            SdkEngine.getInstance().getComponent(ITTAccountService.class)
                                    .openVisitorUpgradePanel(context, 3, "pay", false);
                        } else if (response.body().isCode2025() || response.body().isCode2023() || response.body().isCode2027()) {
                            Toast.makeText(context, response.body().msg, Toast.LENGTH_SHORT).show();
                        }
                        // Every failure with a body, except the real-name path, reaches this
                        // point: it is logged with the server's code and message, passed to the
                        // caller, and then may show a toast.
                        PayLogReporter.reportCreateProductResult(payParam.getProductId(), payParam.getProductName(), payParam.getAmount(), 0, response.body().code, response.body().msg);
                        callback.onFailed(response.body());
                        showErrorToast(response);
                    } else {
                        // A non-success HTTP reply with no body is turned into a synthetic failure
                        // with code -1.
                        PayLogReporter.reportCreateProductResult(payParam.getProductId(), payParam.getProductName(), payParam.getAmount(), 0, -1, "CreateOrder Error");
                        ApiResponse2 result = new ApiResponse2();
                        result.code = -1;
                        result.msg = "CreateOrder Error";
                        callback.onFailed(result);
                    }
                    return;
                }
                // The callback runs before the success event is logged, with result type 1 and an
                // empty error.
                callback.onSuccess(response.body());
                PayLogReporter.reportCreateProductResult(payParam.getProductId(), payParam.getProductName(), payParam.getAmount(), 1, 0, "");
            }

            @Override
            public void onFailure(Call<ApiResponse2> call, Throwable e) {
                // A network or parsing failure is logged with the localized message, while the
                // caller gets the plain message, with code -1 in both.
                PayLogReporter.reportCreateProductResult(payParam.getProductId(), payParam.getProductName(), payParam.getAmount(), 0, -1, e.getLocalizedMessage());
                ApiResponse2 result = new ApiResponse2();
                result.code = -1;
                result.msg = e.getMessage();
                callback.onFailed(result);
            }
        });
    }

    private Context mContext;

    /**
     * Compared by showErrorToast with the code of a failed reply.
     */
    private static final int TOKEN_INVALID_CODE = -4001;

    /**
     * Drops the stored context. After this, showErrorToast shows nothing until the next startPay
     * stores a context again.
     */
    public void release() {
        mContext = null;
    }

    /**
     * Shows the server message only when a context is stored and the reply code equals
     * TOKEN_INVALID_CODE; any other code shows nothing.
     */
    private void showErrorToast(SsResponse<ApiResponse2> response) {
        if (mContext == null) {
            return;
        }
        if (response.body().code == TOKEN_INVALID_CODE) {
            Toast.makeText(mContext, response.body().msg, Toast.LENGTH_SHORT).show();
        }
    }
}
