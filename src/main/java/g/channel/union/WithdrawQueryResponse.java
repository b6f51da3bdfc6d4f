/*
 * Holds a parsed withdrawal result on top of BaseResponse2, keeping the raw JSON through the super
 * constructor. WithdrawResponseParser fills the fields from the response object, and discountInfo
 * starts as an empty DeskConfig so that banner entries can be appended to it.
 */
package g.channel.union;

import org.json.JSONObject;

public class WithdrawQueryResponse extends BaseResponse2 {

    public String merchant_id;// 商户号
    public String tradeNo; //流水号
    public String account; //账户
    public String accountMask; //账户掩码
    public String accountName; // 账户名称
    public String bankName;    //银行名称
    public String withDrawType; //提现到的渠道
    public String withDrawTypeIcon; //提现到的渠道icon
    /**
     * The parser reads these times and the amount with optLong, so a missing or non-numeric key
     * leaves 0.
     */
    public long createTime;
    public long amount; // 金额
    public long finishTime; //完成时间
    public String failMsg; //失败消息提示
    public String tradeStatus; //交易状态
    /**
     * Created when the object is built, so the parser's add to items does not need a null check.
     */
    public DeskConfig discountInfo = new DeskConfig(); //结果页下券相关信息
    public boolean needsVerification;


    /**
     * String values that the with_draw_type field is compared against; the class is an inner
     * class, but its constants are static.
     */
    public class WithdrawChannel {
        public static final String CHANNEL_QUICKPAY = "quickpay";//快捷支付通道
        public static final String CHANNEL_WX = "wx";//微信
        public static final String CHANNEL_ALIPAY = "alipay";//支付宝
        public static final String CHANNEL_QUICKWITHDRAW = "quickwithdraw";//快速提现
    }

    public WithdrawQueryResponse(JSONObject rawJson){
        super(rawJson);
    }
}
