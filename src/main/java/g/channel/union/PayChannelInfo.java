package g.channel.union;

import java.util.ArrayList;

/**
 * The pay methods the cashier offers and the default one.
 */
public class PayChannelInfo {
    public Channel aliPay = new Channel();
    public Channel wxPay = new Channel();
    public QuickPay quickPay = new QuickPay();
    public Balance balance = new Balance();
    public QuickWithdraw quickWithdraw = new QuickWithdraw();
    public String defaultPayChannel;
    public ArrayList<String> payChannels = new ArrayList<>();
    public int showChannelNum;

    public static class Channel {
        public String account;
        public String accountName;
        public String iconUrl;
        public String mark;
        public String msg;
        public String needPwd;
        public String status;
        public String subTitle;
        public String title;
        public ChannelInfo channelInfo = new ChannelInfo();
        public PayParams payParams;
    }

    public static class QuickPay {
        public ArrayList<CardInfo> cards = new ArrayList<>();
        public ArrayList<CardInfo> discountBanks = new ArrayList<>();
        public String discountBindCardMsg;
        public String enableBindCard;
        public String enableBindCardMsg;
        public String mark;
        public String msg;
        public String status;
        public String ttIconUrl;
        public String ttMark;
        public String ttSubTitle;
        public String ttTitle;
    }

    public static class Balance {
        public int balanceAmount;
        public String balanceQuota;
        public int freezedAmount;
        public String iconUrl;
        public String mark;
        public String mobileMask;
        public String msg;
        public String needPwd;
        public String status;
        public String subTitle;
        public String title;
        public String ttIconUrl;
        public String ttMark;
        public String ttSubTitle;
        public String ttTitle;
    }

    public static class QuickWithdraw {
        public CardInfo card;
        public String iconUrl;
        public String mark;
        public String msg;
        public String needPwd;
        public String status;
        public String title;
    }

    public static class PayParams {
        public String appType;
    }
}
