/*
 * Runs a payment in a web page activity. startWebPay builds an intent with the page URL, a
 * normalised referer and optional order ids, and launches it through ResultRouter. When the page
 * returns, the code reads a SessionResult parcelable and gives it to the manager's current
 * session. That session's onResult runs this class's handleResult, which logs success or reports a
 * failure event by code. It then passes the code and message to the callback.
 */
package g.channel.union;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bytedance.ugame.module.paycore.pay.session.SessionResult;
import com.bytedance.ralrino.module.paycore.ui.WXH5PayActivity;
import com.ralrino.AppLogHelper;

import java.lang.ref.WeakReference;

@Keep2
public class WeChatPaySession extends BasePaySession {

    /**
     * Result code 1 is reported as a cancellation.
     */
    public static final int CODE_CANCELED = 1;
    public static final int STATE_PROCESSING = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_DONE = 4;
    private static final String DEFAULT_REFERER = "http://www.portal.example";
    /**
     * Reported code for any result other than 0 or 1.
     */
    public static final int CODE_WEIXIN_ERROR = -2;
    /**
     * Held weakly. Once the activity is gone, startWebPay opens nothing and reportEvent receives
     * null.
     */
    private WeakReference<FragmentActivity> activityRef;
    private String wxOrderId;
    private String orderAppId;

    public WeChatPaySession(FragmentActivity activity, PayInfo payInfo, PayErrorCallback callback, String wxOrderId, String orderAppId) {
        super(payInfo, callback);
        this.activityRef = new WeakReference<>(activity);
        this.wxOrderId = wxOrderId;
        this.orderAppId = orderAppId;
    }

    @Override
    public void onResult(SessionResult result) {
        super.onResult(result);
    }

    @Override
    protected void handleResult(SessionResult result, PayErrorCallback callback) {
        if (result != null) {
            int code = result.getResultCode();
            if (code == 0) {
                AppLogHelper.onEvent("wechat_pay_success");
            } else if (CODE_CANCELED == code) {
                PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "payment_canceled", CODE_CANCELED);
            } else {
                PaySessionManager.getInstance().reportEvent(activityRef.get(), "pay_fail", "weixin_payment_error", CODE_WEIXIN_ERROR);
            }
            // Runs for every non-null result, including success code 0. The base class calls this
            // only with a non-null callback.
            callback.onError(result.getResultCode(), result.getResultMsg());
        }
    }

    @Override
    protected void startWebPay() throws PayException {
        final String url = payInfo.mwebUrl;
        final FragmentActivity activity = activityRef.get();
        // With no activity, start returns normally and the session stays registered with no result
        // delivered.
        if (activity != null) {
            Intent intent = new Intent(activity, WXH5PayActivity.class);
            String referer = payInfo.referer;
            // A bare domain gets the "http://www." prefix, a "www." domain gets "http://", a full address is kept, and an empty one falls back to the default referer
            intent.putExtra("referer",
                    TextUtils.isEmpty(referer) ? DEFAULT_REFERER
                            : referer.startsWith("http") ? referer
                            : referer.startsWith("www.") ? "http://" + referer : "http://www." + referer);
            // Order ids are added only when given.
            if (wxOrderId != null) intent.putExtra("cp_order_id", wxOrderId);
            if (orderAppId != null) intent.putExtra("order_app_id", orderAppId);
            intent.putExtra("url", url);
            intent.putExtra("requestCode", 15);
            // The result goes to the manager's current session rather than to this object, so it
            // reaches this session only while it is still current. A missing or unreadable
            // pay_result delivers nothing, and errors while reading it are swallowed.
            new ResultRouter(activity).startForResult(intent, (resultCode, data) -> {
                if (data != null && data.hasExtra("pay_result") && data.getExtras() != null) {
                    try {
                        SessionResult result = data.getExtras()
                                .getParcelable("pay_result");
                        if (result != null) {
                            PaySession session = PaySessionManager
                                    .getInstance().getCurrentSession();
                            if (session != null) {
                                session.onResult(result);
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }
    }

}
