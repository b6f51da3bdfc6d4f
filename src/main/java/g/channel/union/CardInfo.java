package g.channel.union;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import java.util.ArrayList;

/**
 * A bank card of the wallet as the cashier lists it.
 */
public class CardInfo {
    public int cardLevel;
    public String cardNo;
    public String cardNoMask;
    public String cardType;
    public String cardTypeName;
    public String certificateCodeMask;
    public String certificateType;
    public String endColor;
    public String frontBankCode;
    public String frontBankCodeName;
    public String iconUrl;
    public boolean isFreezeCard;
    public String mark;
    public String mobileMask;
    public String msg;
    public String needPwd;
    public String needRepaire;
    public String needSendSms;
    public int perdayLimit;
    public int perpayLimit;
    public String quickpayMark;
    public String startColor;
    public String status;
    public String trueNameMask;
    public ArrayList<TTCJPayUserAgreement> userAgreements = new ArrayList<>();
}
