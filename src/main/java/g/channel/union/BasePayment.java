/*
 * Template for payment processors: start checks the params and runs the subclass doPay, and
 * onResult hands the raw result to handleResult. The processor is removed from PayProcessManager
 * when start throws a PayException and after every delivered result.
 */
package g.channel.union;

import android.text.TextUtils;

abstract class BasePayment implements Payment {

    protected PayParams payParams;
    private PayCallback callback;

    BasePayment(PayParams payParams, PayCallback callback) {
        this.payParams = payParams;
        this.callback = callback;
    }

    @Override
    public final void start() throws PayException {
        try {
            if (!checkParams()) {
                // The string resource id serves as the error code, which PayLauncher shows as a
                // toast.
                throw new PayException(R.string.tt_cj_pay_params_error);
            }
            doPay();
        } catch (PayException e) {
            PayProcessManager.getInstance().removeProcessor(this);
            throw e;
        }
    }

    @Override
    public final void onResult(String result) {
        if (callback != null) {
            handleResult(result, callback);
        }
        PayProcessManager.getInstance().removeProcessor(this);
    }

    /**
     * Only a non-empty sign is required; subclasses may override this to check more.
     */
    protected boolean checkParams() {
        return payParams != null &&
                !TextUtils.isEmpty(payParams.sign);
    }

    protected abstract void doPay() throws PayException;

    protected abstract void handleResult(String result, PayCallback callback);
}
