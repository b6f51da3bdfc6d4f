package g.channel.union;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import java.util.ArrayList;

public class PaymentMethodInfo {
    public String cardNumber;
    public String iconUrl;
    public String channelName;
    public String channelDesc;
    public String bankCode;
    public String cardType;
    public String cardHolder;
    public String idNo;
    public String phone;
    public String status;
    public String payChannel;
    public String cvv;
    public String expireDate;
    public String hint;
    public String bindId;
    public String title;
    /** The recommend label beside the title. */
    public String mark;
    public String signId;
    public String tradeNo;
    public String paymentType;
    public ChannelInfo channelInfo;
    /** The withdraw card behind a quickpay or quickwithdraw item. */
    public CardInfo card;
    /** "1": confirming a withdraw to this method asks for the password. */
    public String needPwd;
    public ActiveInfo limitInfo;
    public ActiveInfo extraLimit;
    public String noteText;
    /**
     * agreements starts empty, not null.
     */
    public ArrayList<TTCJPayUserAgreement> agreements = new ArrayList<>();
    public boolean isChecked = false;          //选中标识
    public boolean isDefault = false;
    public int bindState;

    /**
     * 该银行卡是否被绑定过
     *
     * @return boolean
     */
    public boolean isBound() {
        // Only bindState 2 counts as bound; the default 0 and every other value return false.
        return bindState == 2;
    }

    /**
     * Only the exact string "1" enables the method. Null or any other value disables it.
     */
    public boolean isEnabled(){
        return "1".equals(status);
    }
}
