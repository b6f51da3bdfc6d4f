package g.channel.union;

/**
 * Values repeat across groups (0 and 1 each mean several things), so a value has meaning only
 * within its own group. Error codes do not form one contiguous range, and one is negative, so
 * compare against the named constants rather than ranges.
 */
public interface PayConstants2 {

    // 支付渠道
    int PAY_CHANNEL_ALIPAY = 0;
    int PAY_CHANNEL_WECHAT_PAY = 1;
    /**
     * Shares 0 and 1 with the channel values above. Do not compare a channel against these.
     */
    int PAY_SUBWAY_H5 = 0;
    int PAY_SUBWAY_APP = 1;

    // 支付结果
    int RESULT_SUCCESS = 0;
    int PAY_STATUS_PROCESSING = 1;

    // 错误码
    int ERROR_NOT_LOGIN = -101;
    int ERROR_PARAM_INVALID = 102;
    int ERROR_ORDER_CREATE = 103;
    int ERROR_PAY_TIMEOUT = 104;
    int ERROR_PAY_CANCEL = 105;
    int ERROR_PAY_FAILED = 106;
    int ERROR_SUBWAY_BUSY = 218;
    int ERROR_SUBWAY_REJECT = 219;
    int ERROR_UNKNOWN_ORDER = 201;
    int ERROR_ORDER_EXPIRED = 205;
    int ERROR_AMOUNT_LIMIT = 207;
    int ERROR_COUPON_UNUSABLE = 208;
    int ERROR_COUPON_EXPIRED = 209;
    int ERROR_COUPON_CONFLICT = 210;
    int ERROR_CHANNEL_CLOSED = 211;
    int ERROR_CHANNEL_LIMIT = 212;
    int ERROR_REFUND = 216;
    int ERROR_REFUND_LIMIT = 217;
    int ERROR_RETRY_LIMIT = 220;
    int ERROR_RECHECK = 221;
    int ERROR_NETWORK = 107;
    int ERROR_SIGN = 108;
    int ERROR_CHANNEL_UNAVAILABLE = 109;
    int ERROR_ACCOUNT = 110;
    int ERROR_BALANCE = 111;
    int ERROR_COUPON = 122;
    int ERROR_RISK = 113;

    // 金额类型
    int AMOUNT_TYPE_FIXED = 1;
    int AMOUNT_TYPE_RANGE = 2;
    int AMOUNT_TYPE_FREE = 3;

    // 支付模式
    int PAY_MODE_ONE_TIME = 1;
    int PAY_MODE_RECURRING = 2;

    // 支付类型
    int PAY_TYPE_QUICK = 4;
    int PAY_TYPE_NORMAL = 5;
    int PAY_TYPE_BALANCE = 6;

    // 页面类型
    int PAGE_CASHIER = 301;
    int PAGE_COUPONS = 302;
    int PAGE_RESULT = 303;

    int CHANNEL_GROUP_ALIPAY = 501;
    int CHANNEL_GROUP_WECHAT = 502;
    int CHANNEL_GROUP_BANK = 503;

    // 登录状态
    int LOGIN_STATE_NONE = 401;
    int LOGIN_STATE_PENDING = 402;
    int LOGIN_STATE_DONE = 403;
    int LOGIN_STATE_EXPIRED = 404;
}
