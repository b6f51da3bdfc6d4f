/*
 * Holds a parsed cashier response and turns parts of it back into JSON for other screens. The
 * nested classes mirror response sections, and most fields start as empty objects, so sections
 * missing from a response read as empty rather than null. toPayChannelsJson, toConfigJson,
 * toDiscountJson and toCampaignJson each build a fresh object from the current fields, while
 * findQuickPayCard and DiscountInfo.findCampaign look entries up by number. toCampaignJson also
 * consults the withdraw service held by ServiceManager.
 */
package g.channel.union;

import android.text.TextUtils;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台接口
 */
public class CashierResult {

    /**
     * Every section object is created here; code, msg, tradeNo and errorInfo start null and must
     * be checked before use.
     */
    public CashierInfo cashierInfo = new CashierInfo();
    public DiscountInfo discountInfo = new DiscountInfo();
    public MerchantInfo bankCardInfo = new MerchantInfo();
    public PayChannelInfo payChannels = new PayChannelInfo();
    public ProcessInfo processInfo = new ProcessInfo();
    public TradeInfo riskInfo = new TradeInfo();
    public SecurityInfo securityInfo = new SecurityInfo();
    public DeskConfig userInfo = new DeskConfig();
    public PromotionInfo promotionInfo = new PromotionInfo();
    public String code;
    public String msg;
    public String tradeNo;
    public ErrorInfo errorInfo;

    /**
     * Inner, not static, so instances need an enclosing CashierResult; its nested objects start
     * filled, which toConfigJson relies on when it reads theme and userAgreement without null
     * checks.
     */
    public class CashierInfo {
        public long leftTime;
        public int showStyle;
        public boolean showLeftTime;
        public TTCJPayUserAgreement userAgreement = new TTCJPayUserAgreement();
        public ThemeInfo theme = new ThemeInfo();
        public ExtraInfo extraInfo = new ExtraInfo();
        public AuthInfo authInfo = new AuthInfo();
        public String confirmBtnDesc;
        public int displayType;
        public int toastStyle;
        public HelpInfo helpInfo = new HelpInfo();
        public NoticeInfo noticeInfo = new NoticeInfo();
    }

    public class HelpInfo {
        public String content;
        public String qq;
        public boolean showHelp;
        public String tel;
    }

    public class NoticeInfo {
        public String disableEndTime;
        public String disableStartTime;
        public String notice;
        public String noticeType;
        public String withdrawBtnStatus;
    }

    public class ThemeInfo {
        public String fontColor;
        public String buttonShape;
        public String buttonColor;
        public String amountColor;
        public String payTypeMsgColor;
        public String payTypeMarkStyle;
        public String payTypeMarkColor;
        public String payTypeMarkShape;
        public String tradeNameColor;
        public String pwdErrorColor;

        /**
         * Writes nine style fields under snake_case keys; pwdErrorColor is not included. A null
         * field makes put drop that key, and a JSONException leaves the object partly filled; the
         * method never returns null.
         */
        public JSONObject toThemeJson() {
            JSONObject theme = new JSONObject();

            try {
                theme.put("button_color", buttonColor);
                theme.put("font_color", fontColor);
                theme.put("button_shape", buttonShape);
                theme.put("amount_color", amountColor);
                theme.put("pay_type_msg_color", payTypeMsgColor);
                theme.put("pay_type_mark_style", payTypeMarkStyle);
                theme.put("pay_type_mark_color", payTypeMarkColor);
                theme.put("pay_type_mark_shape", payTypeMarkShape);
                theme.put("trade_name_color", tradeNameColor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return theme;
        }
    }

    /**
     * Static and empty, so it can be created without a CashierResult and carries no data.
     */
    public static class ExtraInfo {
    }

    public class AuthInfo {
        public String authToken;
        public String authUrl;
        public String authType;
        public boolean needAuth;
    }

    public class DiscountInfo {
        public String msg;
        public String status;
        public ArrayList<TTCJPayDiscount> discounts = new ArrayList<>();
        public ArrayList<ActiveInfo> campaigns = new ArrayList<>();

        /**
         * Returns the first campaign whose campaignNo matches, or null when the list is null or
         * nothing matches. TextUtils.equals treats two nulls as equal, so a null argument finds a
         * campaign with a null number.
         */
        public ActiveInfo findCampaign(String campaignNo) {
            if (campaigns != null) {
                for (ActiveInfo campaign : campaigns) {
                    if (TextUtils.equals(campaign.campaignNo, campaignNo)) {
                        return campaign;
                    }
                }
            }
            return null;
        }
}

    /**
     * Each channel is filled in its own try, so a failure in one leaves the others intact.
     */
    public JSONObject toPayChannelsJson() {

        // Each channel is built into its own object first, then nested in data under ali_pay,
        // wx_pay, quick_pay and balance.
        JSONObject data = new JSONObject();
        JSONObject aliPay = new JSONObject();
        JSONObject wxPay = new JSONObject();
        JSONObject quickPay = new JSONObject();
        JSONObject balance = new JSONObject();

        try {
            // payChannels and its aliPay, wxPay, quickPay and balance objects must be non-null:
            // each catch handles only JSONException, so a null here ends the whole method with an
            // exception.
            aliPay.put("account", payChannels.aliPay.account);
            aliPay.put("account_name", payChannels.aliPay.accountName);
            aliPay.put("need_pwd", payChannels.aliPay.needPwd);
            aliPay.put("mark", payChannels.aliPay.mark);
            aliPay.put("msg", payChannels.aliPay.msg);
            aliPay.put("status", payChannels.aliPay.status);
            aliPay.put("sub_title", payChannels.aliPay.subTitle);
            aliPay.put("title", payChannels.aliPay.title);
            aliPay.put("icon_url", payChannels.aliPay.iconUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            wxPay.put("need_pwd", payChannels.wxPay.needPwd);
            wxPay.put("mark", payChannels.wxPay.mark);
            wxPay.put("msg", payChannels.wxPay.msg);
            wxPay.put("status", payChannels.wxPay.status);
            wxPay.put("sub_title", payChannels.wxPay.subTitle);
            wxPay.put("title", payChannels.wxPay.title);
            wxPay.put("icon_url", payChannels.wxPay.iconUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            quickPay.put("discount_bind_card_msg", payChannels.quickPay.discountBindCardMsg);
            quickPay.put("enable_bind_card", payChannels.quickPay.enableBindCard);
            quickPay.put("enable_bind_card_msg", payChannels.quickPay.enableBindCardMsg);
            quickPay.put("mark", payChannels.quickPay.mark);
            quickPay.put("msg", payChannels.quickPay.msg);
            quickPay.put("tt_mark", payChannels.quickPay.ttMark);
            quickPay.put("tt_title", payChannels.quickPay.ttTitle);
            quickPay.put("status", payChannels.quickPay.status);
            quickPay.put("tt_sub_title", payChannels.quickPay.ttSubTitle);
            quickPay.put("tt_icon_url", payChannels.quickPay.ttIconUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // balance_amount and freezed_amount go out as JSON numbers, while balance_quota stays
            // a string.
            balance.put("balance_amount", payChannels.balance.balanceAmount);
            balance.put("balance_quota", payChannels.balance.balanceQuota);
            balance.put("freezed_amount", payChannels.balance.freezedAmount);
            balance.put("icon_url", payChannels.balance.iconUrl);
            balance.put("mark", payChannels.balance.mark);
            balance.put("msg", payChannels.balance.msg);
            balance.put("need_pwd", payChannels.balance.needPwd);
            balance.put("status", payChannels.balance.status);
            balance.put("tt_mark", payChannels.balance.ttMark);
            balance.put("tt_title", payChannels.balance.ttTitle);
            balance.put("tt_sub_title", payChannels.balance.ttSubTitle);
            balance.put("tt_icon_url", payChannels.balance.ttIconUrl);
            balance.put("title", payChannels.balance.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If a put here throws, the keys after it are skipped, but data is still returned with
            // the ones already set.
            data.put("ali_pay", aliPay);
            data.put("wx_pay", wxPay);
            data.put("quick_pay", quickPay);
            data.put("balance", balance);
            data.put("default_pay_channel", payChannels.defaultPayChannel);
            data.put("show_channel_num", payChannels.showChannelNum);
            data.put("pay_channels", new JSONArray(payChannels.payChannels));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public JSONObject toConfigJson() {
        JSONObject data = new JSONObject();
        JSONObject userAgreement = new JSONObject();


        try {
            // userAgreement is filled in its own try, so a failure here still lets the outer
            // settings be written.
            userAgreement.put("content_url", cashierInfo.userAgreement.content_url);
            userAgreement.put("default_choose", cashierInfo.userAgreement.default_choose);
            userAgreement.put("title", cashierInfo.userAgreement.title);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data.put("confirm_btn_desc", cashierInfo.confirmBtnDesc);
            data.put("left_time", cashierInfo.leftTime);
            data.put("show_style", cashierInfo.showStyle);
            data.put("whether_show_left_time", cashierInfo.showLeftTime);
            // theme is stored as its JSON text, not as a nested object, so a reader must parse
            // that string again; user_agreement below stays a nested object.
            data.put("theme", cashierInfo.theme.toThemeJson().toString());
            data.put("user_agreement", userAgreement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns an array holding only the first checked discount, or an empty array when none is
     * checked, the list is null or anything throws. Example: discounts [A unchecked, B checked, C
     * checked] gives [B].
     */
    public JSONArray toDiscountJson() {
        JSONArray JsonArray = new JSONArray();
        try {
            if (discountInfo != null && discountInfo.discounts != null) {
                for (int i = 0; i < discountInfo.discounts.size(); i++) {
                    TTCJPayDiscount discount = discountInfo.discounts.get(i);
                    if (discount.isChecked) {
                        JSONObject discountObj = new JSONObject();
                        discountObj.put("merchant_id", discount.merchant_id);
                        discountObj.put("discount_id", discount.discount_id);
                        discountObj.put("discount_amount", discount.discount_amount);
                        JsonArray.put(discountObj);
                        // Returning inside the loop stops at the first checked discount, so at
                        // most one entry is sent.
                        return JsonArray;
                    }
                }
            }
        } catch (Exception e) {

        }
        return JsonArray;
    }

    /**
     * A non-empty campaign number from the withdraw service selects from this response's
     * campaigns. Otherwise PayUtils.findCampaign(null, 3) is used. The array holds at most
     * one entry, and an exception leaves it empty.
     */
    public JSONArray toCampaignJson() {
        JSONArray JsonArray = new JSONArray();
        // Looked up before the try, so an exception from ServiceManager or the service is not
        // swallowed; with no service the number is null and the fallback below is taken.
        String withdrawCampaignNo = ServiceManager.getInstance().getWithdrawService() != null ? ServiceManager.getInstance().getWithdrawService().getSpecificCampaignNo() : null;
        try {
            ActiveInfo campaignInfo;
            // 指定营销活动
            if (!TextUtils.isEmpty(withdrawCampaignNo) && discountInfo != null) {
                campaignInfo = discountInfo.findCampaign(withdrawCampaignNo);
            } else {
                // Also reached when a campaign number exists but discountInfo is null.
                campaignInfo = PayUtils.findCampaign(null, 3);
            }
            // A number that matches no campaign yields null here and so an empty array, without
            // using the fallback.
            if (campaignInfo != null) {
                JSONObject campaignObj = new JSONObject();
                campaignObj.put("campaign_no", campaignInfo.campaignNo);
                JsonArray.put(campaignObj);
            }
        } catch (Exception e) {

        }
        return JsonArray;
    }

    /**
     * Linear search comparing cardIndex with each card's cardNo; the first match wins and no match
     * returns null. The quickPay cards list must be non-null, since the for-each loop dereferences
     * it, and a null cardIndex matches a card whose cardNo is null.
     */
    public CardInfo findQuickPayCard(String cardIndex) {
        for (CardInfo bankCard : payChannels.quickPay.cards) {
            if (TextUtils.equals(cardIndex, bankCard.cardNo)) {
                return bankCard;
            }
        }
        return null;
    }

    /**
     * Both styles start with every flag at zero, so no page uses the white background until a flag
     * is set.
     */
    public Style defaultStyle = new Style();
    public Style payTypeStyle = new Style();

    /**
     * Whether a page's background turns white (1) instead of the dim layer.
     */
    public static class Style {
        public int whiteBg;
        public int wxAlipayWhiteBg;
        public int otherPayWhiteBg;
    }
}
