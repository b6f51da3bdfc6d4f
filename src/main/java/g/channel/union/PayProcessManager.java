/*
 * Turns a prepay string into a Payment for WeChat or Alipay. The last Payment created is kept as
 * the current one. WeChat processors are also stored by prepay id, so a later result can be
 * matched through getProcessor. removeProcessor clears both the current reference and the map
 * entry. Instances come from the lazily created getInstance.
 */
package g.channel.union;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public final class PayProcessManager {

    private static PayProcessManager instance;

    /**
     * Holds only WeChat processors, keyed by prepayId. Entries stay until removeProcessor is
     * called, and a repeated prepay id replaces the earlier processor.
     */
    private Map<String, Payment> processorMap = new HashMap<String, Payment>();

    private Payment currentProcessor = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static PayProcessManager getInstance() {
        if (instance == null) {
            instance = new PayProcessManager();
        }
        return instance;
    }

    public Payment createProcessor(Activity activity, IWXAPI wxApi,
                                   String prepayInfo, PayCallback callback) throws WeChatNotInstalledException, UnsupportedPayTypeException{
        // Cleared before parsing, so a prepay string that cannot be used leaves no stale current
        // processor.
        this.currentProcessor = null;

        PayParams payParams = PayParams.parse(prepayInfo);
        return createProcessorFor(activity, wxApi, payParams, callback);
    }

    private Payment createProcessorFor(Activity activity, IWXAPI wxApi,
            PayParams payParams,
            PayCallback callback) throws WeChatNotInstalledException, UnsupportedPayTypeException {

        this.currentProcessor = null;

        // Unparsable prepay info gives null rather than an exception.
        if (payParams == null) {
            return currentProcessor;
        }

        // payWay 1: WeChat, 2: Alipay
        if (payParams.payWay != 2 && payParams.payWay != 1) {
            // Any payWay other than 1 or 2 is rejected with a checked exception.
            throw new UnsupportedPayTypeException();
        } else {
            if (payParams.payWay == 1) {
                if (wxApi != null && wxApi.isWXAppInstalled()) {
                    this.currentProcessor = new WeChatPayProcessor(wxApi,
                            payParams, callback);
                    processorMap.put(payParams.prepayId, currentProcessor);
                } else {
                    throw new WeChatNotInstalledException();
                }

            } else if (payParams.payWay == 2) {
                if (activity == null) {
                    // Alipay without an activity returns null and throws nothing.
                    return currentProcessor;
                }
                // Alipay processors are not put in the map, so they can be reached only through
                // getCurrentProcessor.
                this.currentProcessor = new AlipayPayment(activity, payParams,
                        callback);
            }
            return currentProcessor;
        }
    }

    public Payment getCurrentProcessor() {
        return this.currentProcessor;

    }

    public Payment getProcessor(String prepayId) {
        return processorMap.get(prepayId);
    }

    public void removeProcessor(Payment processor) {
        // Compares by identity, and clears the current processor only when it is this same object.
        if (processor == this.currentProcessor) {
            this.currentProcessor = null;
        }

        if (processor instanceof WeChatPayProcessor) {
            String prepayId = ((WeChatPayProcessor) processor).getPrepayId();
            processorMap.remove(prepayId);
        }
    }
}
