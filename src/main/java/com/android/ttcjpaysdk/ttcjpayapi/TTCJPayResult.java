package com.android.ttcjpaysdk.ttcjpayapi;

import java.util.Map;

/**
 * One pay result: the code (0 paid, 101-114 as TTCJPayObserver's callers read them) and the
 * callback info, e.g. tt_cj_pay_payment_method.
 */
public class TTCJPayResult {
    private int code;
    private Map<String, String> callBackInfo;

    public int getCode() {
        return code;
    }

    public TTCJPayResult setCode(int code) {
        this.code = code;
        return this;
    }

    public Map<String, String> getCallBackInfo() {
        return callBackInfo;
    }

    public TTCJPayResult setCallBackInfo(Map<String, String> callBackInfo) {
        this.callBackInfo = callBackInfo;
        return this;
    }
}
