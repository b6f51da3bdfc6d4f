/*
 * Drives a single payment through the cashier SDK and turns its result codes into success or
 * failure callbacks for the caller. init configures the SDK and starts loading the title logo in
 * the background. pay then creates a fresh dispatcher and session ID and checks login, and
 * startPayment configures and launches the cashier with request parameters copied from CnPayInfo.
 * The SDK reports back through a CashierObserver that carries the session ID it was created with,
 * and results are dropped unless that ID still matches the service's current one. clear resets the
 * session ID and releases the SDK, so any later callback from that flow is ignored.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayObserver;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.AppLog;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.pay.api.CnPayInfo;
import com.bytedance.ugame.module.pay.api.PayResult;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * One instance holds state for one flow at a time: calling pay again replaces the dispatcher and
 * session ID, so callbacks still pending for the previous flow are ignored.
 */
public class PayService {
    private static final String TAG = "{PayService}";

    /**
     * 字符串，渐现进入动画
     */
    public static final String KEY_FADE_IN_ANIMATION = "TTCJPayKeyActivityFadeInAnimationResource";
    /**
     * 字符串，渐现退出动画
     */
    public static final String KEY_FADE_OUT_ANIMATION = "TTCJPayKeyActivityFadeOutAnimationResource";
    /**
     * 当前订单流程唯一ID
     */
    private String sessionId;

    /**
     * 支付结果事件分发
     */
    private PayCallbackDispatcher resultDispatcher;

    /**
     * Logo fetched asynchronously by init; it stays null until the download completes, and until
     * then startPayment falls back to the bundled union_pay_logo resource.
     */
    private Bitmap titleBitmap;

    /**
     * Fade-in and fade-out animation resource IDs at indexes 0 and 1, used only outside plugin
     * mode and only when at least two entries are present.
     */
    private int[] mPayResId = null;

    /**
     * Takes effect on the next startPayment; the array is stored by reference as given.
     */
    public void setPayResId(int[] payResId) {
        mPayResId = payResId;
    }

    /**
     * Must run before pay: it passes the app-log aid and the server device ID to the SDK and
     * starts the logo download, whose Glide target writes titleBitmap on completion, so a pay that
     * starts earlier simply uses the fallback logo.
     */
    public void init(Context context) {
        TTCJPayUtils.getInstance()
                .setContext(context)
                .setAid(AppLog.getAid())
                .setDid(AppLogContext.getInstance().getServerDeviceId())
                .init();
        Glide.with(context).asBitmap().load(SdkCoreData.getInstance().getLogoUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                titleBitmap = bitmap;
            }
        });
    }

    public void pay(Context context, CnPayInfo payInfo, final ICallback<PayResult> callback) {
        // The dispatcher and session ID are replaced before any check, because notifyFailure
        // reports through resultDispatcher and a new session ID makes observers from an earlier
        // call stale.
        this.resultDispatcher = new PayCallbackDispatcher(AppExecutors.getInstance(), callback);
        this.sessionId = UUID.randomUUID().toString(); //生成当前流程唯一标识
        ITTAccountService accountService = ServiceManager.get().getService(ITTAccountService.class);
        // Without login, a non-standalone build fails at once with -101.
        if (!accountService.isLogin() && !SdkCoreData.getInstance().isStandAlone()) {
            notifyFailure(-101, "please login.", new HashMap<String, String>());
            return;
        }

        // A standalone build starts a visitor login whose callbacks do nothing and still fails
        // with -101 at once, so only a later call to pay, after that login has completed, reaches
        // startPayment.
        if (!accountService.isLogin()) {
            accountService.standAloneVisitorLogin(context, new ICallback<TTUserInfoResult>() {
                @Override
                public void onSuccess(@Nullable TTUserInfoResult userInfoResult) {
                }

                @Override
                public void onFailed(@Nullable TTUserInfoResult userInfoResult) {
                }
            });
            notifyFailure(-101, "please try again.", new HashMap<String, String>());
            return;
        }

        startPayment(context, payInfo);           //用户已登录，直接开始支付流程
    }

    //启动支付
    private void startPayment(Context context, CnPayInfo payInfo) {
        //获取用户登录态
        TTUserInfo userInfo = ServiceManager.get().getService(ITTAccountService.class).getUserInfo();
        // The token falls back to an empty string when there is no user or no token, so the
        // "token" entry is never null.
        String token = userInfo != null && userInfo.getToken() != null ? userInfo.getToken() : "";

        Map<String, String> loginToken = new HashMap<>();
        loginToken.put("token", token);

        Map<String, String> riskInfoParams = new HashMap<>();
        riskInfoParams.put("iid", AppLog.getIid());

        // Decoded on every call as the fallback, though it is only used while titleBitmap is still
        // null.
        Bitmap titleIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.union_pay_logo);                                          //从资源文件获取bitmap
        Map<String, String> extraHeader = new HashMap<>();
        extraHeader.put("X-TT-ENV", "hi");

        // The observer receives the current sessionId by value, so a later pay or clear makes its
        // callbacks stale.
        TTCJPayUtils cjPayUtils = TTCJPayUtils.getInstance()
                .setContext(context)
                .setRequestParams(buildRequestParams(payInfo))
                .setLoginToken(loginToken)
                .setTitleBitmap(titleBitmap == null ? titleIcon : titleBitmap)
                .setRiskInfoParams(riskInfoParams)
                .setLanguageTypeStr("cn")
                .setObserver(new CashierObserver(sessionId));
        // When the config's mIsBoe flag is set, server type 2 and the extra X-TT-ENV header are
        // passed; otherwise neither is set.
        if (SdkCoreData.getInstance().getConfig().mIsBoe) {
            cjPayUtils.setServerType(2);
            cjPayUtils.setExtraHeaderMap(extraHeader);
        }

        // In plugin mode the animations are looked up by name in the app context's package;
        // getIdentifier returns 0 when a name is not found, and that 0 is still put into the map.
        if (SdkCoreData.getInstance().getConfig().isPluginSdk) {
            Map<String, Integer> animationResMap = new HashMap<>();
            int resIn = SdkCoreData.getInstance().getAppContext().getResources().getIdentifier("tt_cj_pay_activity_fade_in_animation", "anim", SdkCoreData.getInstance().getAppContext().getPackageName());
            animationResMap.put(KEY_FADE_IN_ANIMATION, resIn);
            int resOut = SdkCoreData.getInstance().getAppContext().getResources().getIdentifier("tt_cj_pay_activity_fade_out_animation", "anim", SdkCoreData.getInstance().getAppContext().getPackageName());
            animationResMap.put(KEY_FADE_OUT_ANIMATION, resOut);
            cjPayUtils.setAnimationResourceMap(animationResMap);
        } else {
            // Otherwise the IDs from setPayResId are used; with a null or one-element array no
            // animation map is passed at all.
            if (mPayResId != null && mPayResId.length >= 2) {
                Map<String, Integer> mAnimationResourceMap = new HashMap<>();
                mAnimationResourceMap.put(KEY_FADE_IN_ANIMATION, mPayResId[0]);
                mAnimationResourceMap.put(KEY_FADE_OUT_ANIMATION, mPayResId[1]);
                cjPayUtils.setAnimationResourceMap(mAnimationResourceMap);
            }
        }

        // Launches the cashier; its results arrive later through CashierObserver.onPayCallback.
        cjPayUtils.execute();

    }

    /**
     * Copies each CnPayInfo field under its request key; only total_amount is converted, with
     * String.valueOf, and a getter that returns null is stored as a null value, which HashMap
     * allows.
     */
    private Map<String, String> buildRequestParams(CnPayInfo payInfo) {
        //组装支付参数
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("out_order_no", payInfo.getOutOrderNo());
        requestParams.put("uid", payInfo.getUid());
        requestParams.put("merchant_id", payInfo.getMerchantId());
        requestParams.put("app_id", payInfo.getAppId());
        requestParams.put("total_amount", String.valueOf(payInfo.getTotalAmount()));
        requestParams.put("currency", payInfo.getCurrency());
        requestParams.put("subject", payInfo.getSubject());
        requestParams.put("body", payInfo.getBody());
        requestParams.put("trade_time", payInfo.getTradeTime());
        requestParams.put("valid_time", payInfo.getValidTime());
        requestParams.put("product_code", payInfo.getProductCode());
        requestParams.put("product_id", payInfo.getProductId());
        requestParams.put("payment_type", payInfo.getPaymentType());
        requestParams.put("trade_type", payInfo.getTradeType());
        requestParams.put("version", payInfo.getVersion());
        requestParams.put("sign_type", payInfo.getSignType());
        requestParams.put("sign", payInfo.getSign());
        requestParams.put("notify_url", payInfo.getNotifyUrl());
        requestParams.put("risk_info", payInfo.getRiskInfo());
        requestParams.put("exts", payInfo.getExts());
        return requestParams;
    }


    /**
     * Reports the failure first and then ends the session, so a late SDK callback for this flow is
     * ignored.
     */
    private void notifyFailure(int code, String msg, HashMap<String, String> extraInfo) {
        resultDispatcher.notifyFailedWithExtra(code, msg, extraInfo);
        clear();
    }

    /**
     * Setting sessionId to null makes TextUtils.equals false for every observer, because each
     * observer holds a UUID string; releaseAll then frees the SDK's state.
     */
    private void clear() {
        sessionId = null;
        TTCJPayUtils.getInstance().releaseAll();
    }

    /**
     * Puts the payment method from the callback info under pay_type; the map stays empty when
     * there is no callback info, and a missing key stores null.
     */
    private void attachPayType(TTCJPayResult payResult, PayResult result) {
        Map<String, String> params1 = new HashMap<>();
        if (payResult.getCallBackInfo() != null) {
            params1.put("pay_type", payResult.getCallBackInfo().get("tt_cj_pay_payment_method"));
        }
        result.setExtraInfo(params1);
    }

    /**
     * One observer per startPayment call, bound to the session ID of that call.
     */
    class CashierObserver implements TTCJPayObserver {
        private String sessionId;

        public CashierObserver(String sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * 支付结果回调，只处理当前流程的结果
         */
        @Override
        public void onPayCallback(TTCJPayResult payResult) {
            // Stale-result check: for example, an observer from a first pay holds "a", a second
            // pay has set sessionId to "b", so this observer's callbacks return here.
            if (!TextUtils.equals(PayService.this.sessionId, sessionId)) {
                return;
            }
            int code = payResult.getCode();
            Timber.tag(TAG).e("onPayCallback, code: %s, callbackInfo: %s.", describeCode(code), payResult.getCallBackInfo());
            switch (code) {
                // Success sends pay_type in the extra info and then clears, which ends the flow.
                case 0:  //支付成功
                    PayResult result = new PayResult(code, "pay success");
                    attachPayType(payResult, result);
                    Map<String, String> params = new HashMap<>();
                    if (payResult.getCallBackInfo() != null) {
                        params.put("pay_type", payResult.getCallBackInfo().get("tt_cj_pay_payment_method"));
                    }
                    result.setExtraInfo(params);
                    resultDispatcher.notifySuccess(result);
                    clear();
                    break;
                // 106 is also reported as success, but without clear, so the session ID stays
                // valid and a later code for the same flow, such as 0 or a failure, still passes
                // the stale check.
                case 106: //聚合h5页面，支付流程结束返回
                    PayResult result1 = new PayResult(code, "start h5 pay success");
                    Map<String, String> params1 = new HashMap<>();
                    if (payResult.getCallBackInfo() != null) {
                        params1.put("pay_type", payResult.getCallBackInfo().get("tt_cj_pay_payment_method"));
                    }
                    result1.setExtraInfo(params1);
                    attachPayType(payResult, result1);
                    resultDispatcher.notifySuccess(result1);
                    break;

                case 102:   //支付失败
                case 104: //用户点击取消
                case 103:  //支付超时
                case 101: // 支付中
                case 105:  //拉起收银台失败
                case 108: //登录态失效或未登录
                case 107:  // 拉起h5收银台失败
                case 109:  // 请求错误
                case 112: // 入参不正确
                case 113:   // 余额不足
                case 114:
                    // Every listed code, 101 included, ends the flow through notifyFailure with
                    // that code's message; for example, 104 gives "pay cancel.".
                    HashMap<String, String> params2 = new HashMap<>();
                    if (payResult.getCallBackInfo() != null) {
                        params2.put("pay_type", payResult.getCallBackInfo().get("tt_cj_pay_payment_method"));
                    }
                    notifyFailure(code, messageForCode(code), params2);
                    break;
                // 110 and unknown codes are ignored and leave the flow open.
                case 110: //收银台隐藏loading
                default:
                    break;
            }
        }

        /**
         * Log label only; codes without a name, for example 112, print as their decimal text.
         */
        private String describeCode(int code) {
            switch (code) {
                case 0:
                    return "PAY_RESULT_SUCCEED";
                case 101:
                    return "PAY_RESULT_PROCESSING";
                case 102:
                    return "PAY_RESULT_FAILED";
                case 103:
                    return "PAY_RESULT_TIMEOUT";
                case 104:
                    return "PAY_RESULT_CANCELED";
                case 105:
                    return "PAY_CHECKOUT_COUNTER_TRIGGER_FAILED";
                case 106:
                    return "PAY_H5_TRIGGER_CALLBACK";
                case 107:
                    return "PAY_H5_TRIGGER_FAILED";
                case 110:
                    return "PAY_PROGRESS_BAR_HIDE";
                default:
                    return code + "";
            }
        }

        /**
         * Message sent with a failure; an unmapped code yields its decimal text, for example 999
         * gives "999".
         */
        private String messageForCode(int code) {
            switch (code) {
                case 101:
                    return "pay progressing";
                case 112:
                    return "pay request params illegal.";
                case 114:
                    return "pay h5 call host app.";
                case 113:
                    return "pay insuffiencient balance.";
                case 102:
                    return "pay failded.";
                case 105:
                    return "start checkstand failed";
                case 107:
                    return "start h5 pay failed.";
                case 108:
                    return "pay login failure.";
                case 104:
                    return "pay cancel.";
                case 109:
                    return "pay network error.";
                case 103:
                    return "pay timeout.";
                default:
                    return code + "";

            }
        }

        @Override
        public void onEvent(String eventName, Map<String, String> params) {
        }

        @Override
        public void onMonitor(String service, int status, JSONObject extra) {
            // Forwards each SDK monitor event to both monitoring sinks, passing no duration to the
            // second one.
            MonitorUtils.monitorStatusRate(service, status, extra);
            SdkMonitorManager.INSTANCE.monitorStatusAndDuration(service, status, null, extra);
        }

        @Override
        public void onWebViewInit(WeakReference<WebView> weakReference) {
        }
    }
}
