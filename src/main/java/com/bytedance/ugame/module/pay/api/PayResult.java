/*
 * Carries the outcome of a payment as an int code, a message, product and order ids and a string
 * map of extra details, and defines the codes callers compare against. The codes come from several
 * separate ranges: 0 for success, small positive numbers for store and order steps, and negative
 * blocks around -10x, -2xxx, -3xxx, -4xxx, -5000 and -6xxx. A code must therefore be matched
 * against these constants; its sign or size alone says nothing.
 */
package com.bytedance.ugame.module.pay.api;

import java.util.HashMap;
import java.util.Map;

public class PayResult {
    /**
     * 主模块通用结果码
     */

    public static final int SHARK_BLOCKING = -4001;
    /**
     * Its value, -40001, lies outside the four-digit -4xxx form of SHARK_BLOCKING, so the two
     * codes cannot be mistaken for each other.
     */
    public static final int SHARK_LOCAL_BLOCKING = -40001;
    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    /**
     * 接口参数错误
     */
    public static final int ERROR_API_PARAMS = -1001;

    /**
     * 登录状态丢失，请重新登录
     */
    public static final int ERROR_LOGIN_STATE = -1002;

    /**
     * 签名错误
     */
    public static final int ERROR_SIGN_ERROR = -1009;

    /**
     * 未登陆
     */
    public static final int ERROR_NOT_LOGIN = -101;
    /**
     * 未绑定
     */
    public static final int ERROR_NOT_BIND = -102;
    /**
     * 其他错误
     */
    public static final int ERROR_OTHER = -103;

    /**
     * 网络不可用
     */
    public static final int ERROR_NETWORK_UNAVILABLE = -104;

    /**
     * 访客无法购买
     */
    public static final int ERROR_VISITOR_NOT_ALLOW_PAY = -2019;

    /**
     * 系统内部错误
     */
    public static final int ERROR_SYSTEM = -5000;

    /**
     * 自定义的出错码，给客户端看得懂
     * 以  -6XXX 为前缀
     */
    /**
     * 没有Google服务
     */
    public static final int M_QUERY_GOOGLE_SERVICE_ERROR = -6000;
    public static final int M_BIND_GOOGLE_SERVICE_ERROR = -6001;
    /**
     * 这个设备不支持In-App Billing支付
     */
    public static final int M_IABHELPER_ERROR_BILLING_NOT_SUPPORTED_IN_APP = -6002;
    /**
     * 这个设备不支持订阅商品
     */
    public static final int M_IABHELPER_ERROR_BILLING_NOT_SUPPORTED_SUBS = -6003;
    /**
     * Google购买服务错误
     */
    public static final int M_IABHELPER_REMOTE_EXCEPTION = -6004;
    /**
     * 查询钱包发生错误
     */
    public static final int M_QUERY_WALLET = -6005;
    /**
     * 请求商品数据错误
     */
    public static final int M_QUERY_PRODUCT = -6006;
    /**
     * 兑换钻石发生错误
     */
    public static final int M_BUY_COINS = -6007;
    /**
     * 验证token和orderId接口达到最大重试次数
     */
    public static final int M_MAX_TIMES_OF_CHECK_ORDER = -6008;

    /**
     * 下单参数丢失
     */
    public static final int PAY_RESULT_PARAMS_ERROR = 201;
    /**
     * 创建订单失败
     */
    public static final int PAY_RESULT_CREATE_ORDER_ERROR = 202;
    /**
     * 谷歌down货失败
     */
    public static final int PAY_RESULT_GOOGLE_ERROR = 203;
    /**
     * 说明down货成功，但是upload token到自己的服务器时失败了
     */
    public static final int PAY_RESULT_UPLOAD_TOKEN_ERROR = 204;

    /**
     * 进行订单查询验证，但验证不成功
     */
    public static final int PAY_RESULT_QUERY_ORDER_ERROR = 205;
    /**
     * 用户取消支付
     */
    public static final int PAY_RESULT_USER_CANCEL = 206;

    /**
     * BillingResponseCode列表
     */
    //尝试购买的商品失败
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    //该服务是不可用的
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    //所请求类型的用法在提供的版本中无效(如App In-Bullb  API版本在用户设备上不受支持)
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    //请求的商品是没有待售
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    //应用代码的问题或在应用程序要求无法满足
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    //发生错误的Google Play一边
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    //试图再次购买一个商品,这是不可能的，直到第一次购买被消耗
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    //试图消耗的东西,不拥有
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // 上传token 失败
    public static final int BILLING_RESPONSE_RESULT_UPLOAD_TOKEN = 9;



    /**
     * The IABHELPER codes run from -3001 to -3011 and overlap neither the BILLING_RESPONSE codes 1
     * to 9 nor the -6xxx codes. M_IABHELPER_REMOTE_EXCEPTION (-6004) and
     * IABHELPER_REMOTE_EXCEPTION (-3001) are separate values, so a check for one does not match
     * the other.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -3001;

    public static final int IABHELPER_BAD_RESPONSE = -3002;

    /**
     * 验证失败
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -3003;

    public static final int IABHELPER_SEND_INTENT_FAILED = -3004;
    /**
     * 用户取消
     */
    public static final int IABHELPER_USER_CANCELLED = -3005;
    /**
     * 不知名的购买响应
     */
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -3006;

    /**
     * 缺少token
     */
    public static final int IABHELPER_MISSING_TOKEN = -3007;

    public static final int IABHELPER_UNKNOWN_ERROR = -3008;

    /**
     * 无效的订阅
     */
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -3009;

    /**
     * 该商品消耗失败
     */
    public static final int IABHELPER_INVALID_CONSUMPTION = -3010;

    /**
     * 不支持订阅类型商品升级
     */
    public static final int IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -3011;

    /**
     * 创建订单失败
     */
    public static final int ERROR_CREATE_ORDER = -2011;
    /**
     * 验证Google Token失败
     */
    public static final int ERROR_UPLOAD_TOKEN = -2012;
    /**
     * 没找到订单
     */
    public static final int ERROR_ORDER_HAS_CREATE = -2010;
    /**
     * 验证Google Token & orderID 全部失败，属于当前问题比较复杂，描述不清晰的情况。向google 校验成功，但向服务器端验证token和orderId失败了
     */
    public static final int ERROR_ORDER_NOT_EXIST = -2013;
    /**
     * 查询订单结果匪类
     */
    public static final int ERROR_QUERY_ORDER = -2014;

    /**
     *  查询商品失败
     */
    public static final int ERROR_GET_GOODS_INFO = -2008;

    /**
     *  商品信息验证失败
     */
    public static final int ERROR_GOODS_VERYFIY = -2009;

    /**
     * 错误代码
     */
    private int code;

    /**
     * The field defaults to 0, which equals SUCCESS, so a result built with the no-arg constructor
     * reads as success until setCode runs.
     */
    public int getCode() {
        return code;
    }

    /**
     * No range check is made; any int is stored, including values that match none of the
     * constants.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 错误信息
     */
    private String msg;

    /**
     * 商品id
     */
    private String productId;

    /**
     * 订单id
     */
    private String orderId;

    /**
     * Null when the no-arg constructor was used and setMsg was never called.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Null unless set; neither constructor fills it.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it alter this result.
     */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    /**
     * Replaces the map outright; passing null makes getExtraInfo return null.
     */
    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Starts as an empty HashMap so callers can add entries without creating a map first.
     */
    private Map<String, String> extraInfo = new HashMap<>();

    public PayResult() {
    }

    /**
     * Sets only code and msg; productId and orderId stay null and extraInfo stays an empty map,
     * e.g. new PayResult(ERROR_OTHER, "x") has code -103.
     */
    public PayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
