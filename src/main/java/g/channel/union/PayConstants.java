/*
 * Shared constants for the pay module. They cover local-broadcast action names, trade status
 * values, fragment show types, pay and trade types, payment limits, intent and parameter keys, UI
 * texts, gateway addresses and pay channel codes. BaseSingleFragmentActivity and BaseTradeActivity
 * both listen for ACTION_FINISH_ALL_SINGLE_FRAGMENT_ACTIVITY through LocalBroadcastManager.
 * sharedParam is the one mutable member.
 */
package g.channel.union;

public class PayConstants {

    /**
     * Action names are matched exactly by IntentFilter, so sender and receiver must use the
     * identical string; changing a value cuts off listeners that still use the old one.
     */
    public static final String ACTION_SYNC_LOGIN_STATUS = "com.android.ttcjpaysdk.ttcjpaywebview.sync.login.status.action";

    public static final String ACTION_HOST_APP_CALLBACK = "com.android.ttcjpaysdk.ttcjpaywebview.host.app.callback.action";

    public static final String ACTION_WEBVIEW_NOTIFICATION = "com.android.ttcjpaysdk.ttcjpaywebview.notification.action";

    // 关闭全部独立Fragment页面
    public static final String ACTION_FINISH_ALL_SINGLE_FRAGMENT_ACTIVITY = "com.android.ttcjpaysdk.ttcjpaybase.finish.all.single.fragment..activity.action";

    public static final String ACTION_BIND_CARD_STEP_FINISH = "com.android.ttcjpaysdk.bind.card.step.finish.action";
    public static final String ACTION_BIND_CARD_ALL_PAGE_FINISH = "com.android.ttcjpaysdk.bind.card.all.page.finish.action";

    // 关闭全部H5页面
    public static final String ACTION_FINISH_ALL_H5_ACTIVITY = "com.android.ttcjpaysdk.ttcjpaywebview.finish.all.h5.activity.action";


    /**
     * A non-static inner class holding only compile-time constants, so values are read as
     * PayConstants.TradeStatus.SUCCESS without any instance.
     */
    public class TradeStatus {
        public static final String INIT = "INIT";//初始化

        public static final String REVIEWING = "REVIEWING";//审核中
        public static final String PROCESSING = "PROCESSING";//处理中
        public static final String SUCCESS = "SUCCESS";//成功
        public static final String FAIL = "FAIL";//失败

        public static final String TIMEOUT = "TIMEOUT";
        public static final String CLOSED = "CLOSED";
        public static final String REEXCHANGE = "REEXCHANGE";
    }

    /**
     * Each value equals the number in its name; for example, FRAGMENT_SHOW_TYPE_4 is 4. The
     * FRAGMENT_SHOW_TYPE, TYPE and MODE groups reuse the same numbers, so a bare 4 does not show
     * which group it came from.
     */
    public static final int FRAGMENT_SHOW_TYPE_4 = 4;
    public static final int FRAGMENT_SHOW_TYPE_5 = 5;
    public static final int FRAGMENT_SHOW_TYPE_6 = 6;
    public static final int FRAGMENT_SHOW_TYPE_7 = 7;
    public static final int FRAGMENT_SHOW_TYPE_8 = 8;

    public static final int FRAGMENT_SHOW_TYPE_3 = 3;
    public static final int FRAGMENT_SHOW_TYPE_2 = 2;
    public static final int FRAGMENT_SHOW_TYPE_0 = 0;
    public static final int FRAGMENT_SHOW_TYPE_1 = 1;

    /**
     * The only non-final field: a process-wide static that any caller can set or read. It starts
     * as null.
     */
    public static String sharedParam;

    /**
     * TYPE_0 to TYPE_12 overlap the fragment show types 0 to 8, so comparing by value cannot tell
     * the two groups apart.
     */
    public static final int TYPE_4 = 4;
    public static final int TYPE_3 = 3;
    public static final int TYPE_2 = 2;

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;

    public static final int TYPE_10 = 10;
    public static final int TYPE_9 = 9;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_8 = 8;
    public static final int TYPE_7 = 7;
    public static final int TYPE_6 = 6;
    public static final int TYPE_5 = 5;


    /**
     * BaseTradeActivity.reportResult compares payType with the literals "alipay" and "wx", which
     * equal these two values, so changing a value here does not change which background style that
     * method applies.
     */
    public static final String PAY_TYPE_ALIPAY = "alipay";//ali
    public static final String PAY_TYPE_WX = "wx";//wx
    public static final String PAY_TYPE_BALANCE = "balance";//钱包余额
    public static final String PAY_TYPE_QUICKPAY = "quickpay";
    public static final String PAY_TYPE_ADDCARD = "addcard";//增加银行卡
    public static final String PAY_TYPE_ADD_SPECIFIC_CARD = "addspecificcard";
    public static final String PAY_TYPE_ADD_NORMAL_CARD = "addnormalcard";

    public static final String TRADE_TYPE_ALI_APP = "ALI_APP";
    public static final String TRADE_TYPE_APP = "APP";
    public static final String TRADE_TYPE_MWEB = "MWEB";

    //使用limits字段来判断支付方式
    public static final String LIMIT_ALL_PAYMENT = "allPayment";//余额，绑卡和其他支付方式
    public static final String LIMIT_BALANCE_AND_BANK_CARD = "balanceAndBankCard";//余额和绑卡
    public static final String LIMIT_BANK_CARD = "bankCard";//绑卡

    /**
     * METHOD_QUICKPAY, METHOD_ALIPAY and METHOD_ADDCARD hold the same strings as the matching
     * PAY_TYPE constants, so equals cannot tell them apart.
     */
    public static final String METHOD_QUICKPAY = "quickpay";
    public static final String METHOD_ALIPAY = "alipay";
    public static final String METHOD_QUICKWITHDRAW = "quickwithdraw";
    public static final String METHOD_ADDCARD = "addcard";


    //自定义广播key
    public static final String ACTION_PWD_CHANGE = "com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action";
    public static final String ACTION_LIVE_DETECTION_SUCCEED = "com.android.ttcjpaysdk.ttcjpayactivity.live.detection.succeed.action";
    public static final String ACTION_HIDE_FRAGMENT = "com.android.ttcjpaysdk.ttcjpayactivity.hide.fragment.action";
    public static final String ACTION_NOTIFY_CREATE_INTERFACE_EXECUTE_DONE = "com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action";
    public static final String ACTION_FRONT_CASHIER_CARD_NO_UPDATE = "com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action";

    //标明fragment跳转参数
    public static final String KEY_FRAGMENT_SHOW_TYPE = "TTCJPayKeyFragmentShowType";
    public static final String KEY_BANK_CARD_UID_PARAMS = "TTCJPayKeyBankCardUidParams";
    public static final String KEY_PASSWORD_SET_PWD_FOR_BIND_CARD = "tt_cj_pay_key_password_set_pwd_for_bind_card";//设置密码
    public static final String KEY_PASSWORD_RESET_PWD_UL_PARAMS = "tt_cj_pay_key_password_reset_pwd_ul_params";//重置密码
    public static final String KEY_PASSWORD_ORIGIN_PASSWORD_PARAMS = "TTCJPayKeyPasswordOriginPasswordParams";

    public static final String KEY_PASSWORD_EXECUTE_TYPE_PARAMS = "TTCJPayKeyPasswordExecuteTypeParams";

    public static final int MODE_1 = 1;
    public static final int MODE_0 = 0;
    public static final int MODE_2 = 2;

    /**
     * Each constant carries a label, passed to its constructor and returned by getName; for
     * example, WITHDRAW.getName() returns "withdraw".
     */
    public enum ActionType {
        BIND_CARD("添加银行卡"), BIND_PHONE("收集手机号"), ACTIVATE_CARD("提现激活"),WITHDRAW("withdraw");

        /**
         * Set once in the constructor and not reassigned.
         */
        private String mName;

        private ActionType(String s) {
            this.mName = s;
        }

        public String getName() {
            return this.mName;
        }
    }

    //短验参数
    public static final String PARAM_VERIFY_CODE_ENTER_FROM = "param_verify_code_enter_from";
    public static final String PARAM_UL_PAY_SEND_SMS_TOKEN = "param_ul_pay_send_sms_token";
    public static final String PARAM_UL_PAY_SMS_NEED_PARAMS = "param_ul_pay_sms_need_params";
    public static final String PARAM_UL_PAY_SMS_REAL_NAME = "param_ul_pay_sms_real_name";
    public static final String PARAM_IS_RESET_PASSWORD = "param_is_reset_password";//重置密码判断标记
    public static final String PARAM_SHOW_CANNOT_RECEIVE_VERIFICATION_CODE_VIEW = "param_show_cannot_receive_verification_code_view"; // 无法接收验证码链接

    public static final String PATH_FORGET_PASS = "/usercenter/bindphone/forgetPass";//找回密码
    public static final String PATH_CARDS = "/usercenter/cards";//绑卡流程


    public static final String PARAM_CHECKOUT_COUNTER = "param_checkout_counter";
    public static final String TEXT_SIGN_AND_PAY = "签约并支付";
    public static final String TEXT_BALANCE_PAY = "余额支付";
    public static final String TEXT_AGREEMENT_PAY = "协议支付";
    public static final String TEXT_OTHER = "其它";

    public static final String GATEWAY_URL_TEST = "https://tp-pay-test.gateway.example/gateway-u";
    public static final String GATEWAY_URL = "https://tp-pay.gateway.example/gateway-u";

    // 支付渠道
    public static final int PAY_CHANNEL_ALIPAY = 0;
    public static final int PAY_CHANNEL_WECHAT_PAY = 1;

    /**
     * DEFAULT_ZERO is the success code that the order task puts into a fresh result.
     */
    public static final int DEFAULT_ZERO = 0;
}
