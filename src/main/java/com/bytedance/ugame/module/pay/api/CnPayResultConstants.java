/*
 * Integer result codes for the domestic pay flow: 0 is success, positive codes from 101 to 107
 * cover the other payment outcomes, and the negative values report account state.
 */
package com.bytedance.ugame.module.pay.api;

/**
 * ERROR_NOT_LOGIN and ERROR_NOT_BIND carry the same values, -101 and -102, as the like-named codes
 * in PayResult.
 */
public final class CnPayResultConstants {

    /**
     * 支付成功
     */
    public static final int SUCCESS = 0;

    /**
     * 支付结果待定
     */
    public static final int PAY_RESULT_PROCESSING = 101;
    /**
     * 支付失败
     */
    public static final int PAY_RESULT_FAILED = 102;
    /**
     * 支付超时
     */
    public static final int PAY_RESULT_TIMEOUT = 103;
    /**
     * 支付取消
     */
    public static final int PAY_RESULT_CANCELED = 104;

    /**
     * 收银台调起失败
     */
    public static final int PAY_CHECKOUT_COUNTER_TRIGGER_FAILED = 105;
    /**
     * H5 支付回调
     */
    public static final int PAY_H5_TRIGGER_CALLBACK = 106;
    /**
     * H5 调用失败
     */
    public static final int PAY_H5_TRIGGER_FAILED = 107;


    /**
     * 未登录
     */
    public static final int ERROR_NOT_LOGIN = -101;
    /**
     * 未绑定
     */
    public static final int ERROR_NOT_BIND = -102;
}
