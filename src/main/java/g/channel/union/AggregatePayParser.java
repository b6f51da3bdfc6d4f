/*
 * Maps JSON responses from the cashier flow onto result objects (CashierResult,
 * TradeConfirmResponse, TradeQueryResponse, SmsResponse, ButtonResponse). Fields are read with the
 * opt accessors of org.json, so a missing key yields an empty string, zero or false instead of an
 * exception. parseAggregateResponse is the fullest parser: while CashierManager reports loading,
 * it saves the raw pay-type JSON, the raw cashdesk display JSON and the default channel to
 * WithdrawPrefs, and loadLocalPayConfig later rebuilds a CashierResult from those entries or from
 * fixed fallback values. Several methods share static state on CashierManager: parsePayResult and
 * parseSmsResponse write process info into cashDeskInfo and withdrawCashDeskInfo,
 * applyCashdeskResponse merges its result into cashDeskInfo and returns that object, and
 * parseAggregateResponse overlays non-empty cashDeskInfo values onto its result. parseBankCard
 * builds CardInfo entries and picks a gradient color pair through getBankColors.
 */
package g.channel.union;

import android.text.TextUtils;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatePayParser {

    /**
     * WithdrawPrefs keys written by the caching step of parseAggregateResponse and read back by
     * loadLocalPayConfig. Both sides must use these same constants, or the cached configuration is
     * never found. The first two keys hold the raw JSON text of a response section; the third
     * holds a bare channel string such as alipay or wx.
     */
    public static final String KEY_CASHDESK_SHOW_CONF = "tt_cj_pay_aggregate_payment_cashdesk_show_conf";
    public static final String KEY_PAY_TYPE_INFO = "tt_cj_pay_aggregate_payment_pay_type_info";
    public static final String KEY_PRE_SELECTED_PAYMENT = "tt_cj_pay_aggregate_payment_pre_selected_payment";

    /**
     * Fallback used for custom_settings when the response leaves that value empty. It supplies the
     * three withdraw page texts and a withdraw_result_page_desc object keyed by status (INIT,
     * REVIEWING, PROCESSING, SUCCESS, FAIL, CLOSED, TIMEOUT, REEXCHANGE). It has no
     * withdraw_page_middle_text_by_type entry, so that holder keeps its initial values whenever
     * this fallback is used.
     */
    private static final String DEFAULT_PROMOTION_JSON = "{ \"withdraw_page_title\": \"提现\",\n" +
            "            \"withdraw_page_middle_text\": \"预计3天以内到账，高峰期可能延迟\",\n" +
            "            \"withdraw_page_bottom_text\": \"\",\n" +
            "            \"withdraw_result_page_desc\": {\n" +
            "                \"INIT\": \"\",\n" +
            "                \"REVIEWING\": \"您的提现申请已经提交，预计3天内完成处理，请您耐心等待\",\n" +
            "                \"PROCESSING\": \"正在为您处理，预计2天内到账，请您耐心等待\",\n" +
            "                \"SUCCESS\": \"到账成功\",\n" +
            "                \"FAIL\": \"提现失败，查看原因\",\n" +
            "                \"CLOSED\": \"提现失败，查看原因\",\n" +
            "                \"TIMEOUT\": \"提现失败，查看原因\",\n" +
            "                \"REEXCHANGE\": \"提现失败，查看原因\"\n" +
            "            } }";


    /**
     * Builds a complete CashierResult from the aggregate cashier response; json must be non-null.
     * Each top-level section is handled on its own, so a missing or non-object section only leaves
     * its part of the result at initial values, and code and msg are read regardless. The caching
     * and overlay steps at the end depend on CashierManager state. The same JSON can therefore
     * give different results depending on whether a load is in progress and on what cashDeskInfo
     * already holds.
     */
    public static CashierResult parseAggregateResponse(JSONObject json) {

        CashierResult cashierResult = new CashierResult();


        // These holders are attached to the result only when their section is present. Otherwise
        // bankCardInfo, processInfo and riskInfo keep whatever values CashierResult starts with.
        MerchantInfo merchantInfo = new MerchantInfo();
        TradeInfo tradeInfo = new TradeInfo();
        new TempInfo();
        ProcessInfo processInfo = new ProcessInfo();

        // optJSONObject returns null both for an absent key and for a value that is not an object.
        // Each section below is therefore guarded by a null check, and a section sent as a plain
        // string is treated as missing.
        JSONObject cashdeskShowConf = json.optJSONObject("cashdesk_show_conf");
        JSONObject merchantInfoJson = json.optJSONObject("merchant_info");
        JSONObject payTypeInfoJson = json.optJSONObject("paytype_info");
        JSONObject processInfoJson = json.optJSONObject("process_info");
        JSONObject tradeInfoJson = json.optJSONObject("trade_info");
        JSONObject userInfoJson = json.optJSONObject("user_info");


        JSONObject discountJson = json.optJSONObject("discount_info");

        if (cashdeskShowConf != null) {
            // Defaults from the opt accessors apply key by key. For example, a cashdesk_show_conf
            // without left_time gives leftTime 0, and one without whether_show_left_time gives
            // showLeftTime false.
            cashierResult.cashierInfo.confirmBtnDesc = cashdeskShowConf.optString("confirm_btn_desc");
            cashierResult.cashierInfo.showLeftTime = cashdeskShowConf.optBoolean("whether_show_left_time");
            cashierResult.cashierInfo.leftTime = cashdeskShowConf.optLong("left_time");
            cashierResult.cashierInfo.showStyle = cashdeskShowConf.optInt("show_style");

            // This is a single object written into the existing cashierInfo.userAgreement holder.
            // It differs from the user_agreement array read per card in parseBankCard.
            JSONObject user_agreement = cashdeskShowConf.optJSONObject("user_agreement");
            if (user_agreement != null) {
                cashierResult.cashierInfo.userAgreement.content_url = user_agreement.optString("content_url");
                cashierResult.cashierInfo.userAgreement.default_choose = user_agreement.optBoolean("default_choose");
                cashierResult.cashierInfo.userAgreement.title = user_agreement.optString("title");
            }

            // theme is read as text and then parsed again. optString renders a nested object as
            // its JSON text, so a theme sent either as a JSON string or as a nested object reaches
            // the parser. An empty or absent theme skips parsing and leaves the theme holder
            // untouched.
            String themeStr = cashdeskShowConf.optString("theme");
            if (!TextUtils.isEmpty(themeStr)) {
                try {
                    JSONObject theme = new JSONObject(themeStr);
                    cashierResult.cashierInfo.theme.buttonColor = theme.optString("button_color");
                    cashierResult.cashierInfo.theme.fontColor = theme.optString("font_color");
                    cashierResult.cashierInfo.theme.buttonShape = theme.optString("button_shape");
                    cashierResult.cashierInfo.theme.amountColor = theme.optString("amount_color");
                    cashierResult.cashierInfo.theme.payTypeMsgColor = theme.optString("pay_type_msg_color");
                    cashierResult.cashierInfo.theme.payTypeMarkStyle = theme.optString("pay_type_mark_style");
                    cashierResult.cashierInfo.theme.payTypeMarkColor = theme.optString("pay_type_mark_color");
                    cashierResult.cashierInfo.theme.payTypeMarkShape = theme.optString("pay_type_mark_shape");
                    cashierResult.cashierInfo.theme.tradeNameColor = theme.optString("trade_name_color");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            // notice_info and help_info are copied field by field into holders that already exist
            // on cashierInfo. When either section is absent, its holder keeps its initial values;
            // show_help defaults to false.
            JSONObject notice_info = cashdeskShowConf.optJSONObject("notice_info");
            if (notice_info != null) {
                cashierResult.cashierInfo.noticeInfo.disableEndTime = notice_info.optString("disable_end_time");
                cashierResult.cashierInfo.noticeInfo.disableStartTime = notice_info.optString("disable_start_time");
                cashierResult.cashierInfo.noticeInfo.notice = notice_info.optString("notice");
                cashierResult.cashierInfo.noticeInfo.noticeType = notice_info.optString("notice_type");
                cashierResult.cashierInfo.noticeInfo.withdrawBtnStatus = notice_info.optString("withdraw_btn_status");
            }



            JSONObject help_info = cashdeskShowConf.optJSONObject("help_info");
            if (help_info != null) {
                cashierResult.cashierInfo.helpInfo.showHelp = help_info.optBoolean("show_help");
                cashierResult.cashierInfo.helpInfo.content = help_info.optString("content");
                cashierResult.cashierInfo.helpInfo.tel = help_info.optString("tel");
                cashierResult.cashierInfo.helpInfo.qq = help_info.optString("qq");
            }
        }


        // Fields are filled by key, not by matching name: ext_uid_type goes to sceneType and
        // merchant_name goes to sessionKey. The filled MerchantInfo then replaces bankCardInfo as
        // a whole.
        if (merchantInfoJson != null) {
            merchantInfo.sceneType = merchantInfoJson.optInt("ext_uid_type");
            merchantInfo.merchant_id = merchantInfoJson.optString("merchant_id");
            merchantInfo.sessionKey = merchantInfoJson.optString("merchant_name");
            merchantInfo.appId = merchantInfoJson.optString("app_id");
            cashierResult.bankCardInfo = merchantInfo;
        }

        if (payTypeInfoJson != null) {

            // Each channel object is optional. A missing one leaves its holder in payChannels
            // untouched, while the channel name may still be listed in pay_channels further down.
            JSONObject ali_pay = payTypeInfoJson.optJSONObject("ali_pay");
            JSONObject wx_pay = payTypeInfoJson.optJSONObject("wx_pay");
            JSONObject quick_pay = payTypeInfoJson.optJSONObject("quick_pay");
            JSONObject balance = payTypeInfoJson.optJSONObject("balance");
            JSONObject quick_withdraw = payTypeInfoJson.optJSONObject("quick_withdraw");


            // Only the aliPay block reads account and account_name; the wxPay block below has no
            // account fields.
            if (ali_pay != null) {
                cashierResult.payChannels.aliPay.account = ali_pay.optString("account");
                cashierResult.payChannels.aliPay.accountName = ali_pay.optString("account_name");
                cashierResult.payChannels.aliPay.mark = ali_pay.optString("mark");
                cashierResult.payChannels.aliPay.msg = ali_pay.optString("msg");
                cashierResult.payChannels.aliPay.status = ali_pay.optString("status");
                cashierResult.payChannels.aliPay.subTitle = ali_pay.optString("sub_title");
                cashierResult.payChannels.aliPay.title = ali_pay.optString("title");
                cashierResult.payChannels.aliPay.iconUrl = ali_pay.optString("icon_url");
                cashierResult.payChannels.aliPay.needPwd = ali_pay.optString("need_pwd");

                // channel_info is nested inside the channel object. Its paytype key (no
                // underscore) maps to payType, and channel_pay_type maps to channelPayType.
                JSONObject channel_info = ali_pay.optJSONObject("channel_info");
                if (channel_info != null) {
                    cashierResult.payChannels.aliPay.channelInfo.channel_data = channel_info.optString("channel_data");
                    cashierResult.payChannels.aliPay.channelInfo.payType = channel_info.optString("paytype");
                    cashierResult.payChannels.aliPay.channelInfo.channelPayType = channel_info.optString("channel_pay_type");
                }

            }

            if (wx_pay != null) {
                cashierResult.payChannels.wxPay.mark = wx_pay.optString("mark");
                cashierResult.payChannels.wxPay.msg = wx_pay.optString("msg");
                cashierResult.payChannels.wxPay.status = wx_pay.optString("status");
                cashierResult.payChannels.wxPay.subTitle = wx_pay.optString("sub_title");
                cashierResult.payChannels.wxPay.title = wx_pay.optString("title");
                cashierResult.payChannels.wxPay.iconUrl = wx_pay.optString("icon_url");
                cashierResult.payChannels.wxPay.needPwd = wx_pay.optString("need_pwd");

                JSONObject channel_info = wx_pay.optJSONObject("channel_info");
                if (channel_info != null) {
                    cashierResult.payChannels.wxPay.channelInfo.channel_data = channel_info.optString("channel_data");
                    cashierResult.payChannels.wxPay.channelInfo.payType = channel_info.optString("paytype");
                    cashierResult.payChannels.wxPay.channelInfo.channelPayType = channel_info.optString("channel_pay_type");
                }


            }

            // balance_amount and freezed_amount are read with optInt, so a missing key gives 0 and
            // a fractional number is truncated to an int. balance_quota stays a string.
            if(balance != null){
                cashierResult.payChannels.balance.balanceAmount = balance.optInt("balance_amount");
                cashierResult.payChannels.balance.balanceQuota = balance.optString("balance_quota");
                cashierResult.payChannels.balance.freezedAmount = balance.optInt("freezed_amount");
                cashierResult.payChannels.balance.mark = balance.optString("mark");
                cashierResult.payChannels.balance.msg = balance.optString("msg");
                cashierResult.payChannels.balance.iconUrl = balance.optString("icon_url");
                cashierResult.payChannels.balance.status = balance.optString("status");
                cashierResult.payChannels.balance.title = balance.optString("title");
                cashierResult.payChannels.balance.subTitle = balance.optString("sub_title");
                cashierResult.payChannels.balance.needPwd = balance.optString("need_pwd");
                cashierResult.payChannels.balance.mobileMask = balance.optString("mobile_mask");
                cashierResult.payChannels.balance.ttMark = balance.optString("tt_mark");
                cashierResult.payChannels.balance.ttTitle = balance.optString("tt_title");
                cashierResult.payChannels.balance.ttSubTitle = balance.optString("tt_sub_title");
                cashierResult.payChannels.balance.ttIconUrl = balance.optString("tt_icon_url");
            }



            // cards are parsed fully through parseBankCard, including agreements and the color
            // pair. Entries are appended in array order to the list CashierResult already holds,
            // so nothing here clears earlier content.
            if (quick_pay != null) {
                JSONArray cards = quick_pay.optJSONArray("cards");
                if (cards != null) {
                    for (int i = 0; i < cards.length(); i++) {
                        // The cast requires each element to be a JSON object; the null check skips
                        // entries that opt reports as missing.
                        JSONObject card = (JSONObject) cards.opt(i);
                        if (card != null) {
                            cashierResult.payChannels.quickPay.cards.add(parseBankCard(card));
                        }
                    }
                }
                // discount_banks entries are built directly, not through parseBankCard. Only seven
                // fields are copied and no startColor or endColor is computed, so these CardInfo
                // objects carry no gradient.
                JSONArray discountBanks = quick_pay.optJSONArray("discount_banks");
                if (discountBanks != null) {
                    for (int i = 0; i < discountBanks.length(); i++) {
                        JSONObject card = (JSONObject) discountBanks.opt(i);
                        if (card != null) {
                            CardInfo bankCard = new CardInfo();
                            bankCard.status = card.optString("status");
                            bankCard.msg = card.optString("msg");
                            bankCard.cardType = card.optString("card_type");
                            bankCard.cardTypeName = card.optString("card_type_name");
                            bankCard.frontBankCode = card.optString("front_bank_code");
                            bankCard.iconUrl = card.optString("icon_url");
                            bankCard.frontBankCodeName = card.optString("front_bank_code_name");
                            cashierResult.payChannels.quickPay.discountBanks.add(bankCard);
                        }
                    }
                }

                // These quick_pay fields are set whether or not cards or discount_banks are
                // present.
                cashierResult.payChannels.quickPay.mark = quick_pay.optString("mark");
                cashierResult.payChannels.quickPay.msg = quick_pay.optString("msg");
                cashierResult.payChannels.quickPay.status = quick_pay.optString("status");
                cashierResult.payChannels.quickPay.enableBindCard = quick_pay.optString("enable_bind_card");
                cashierResult.payChannels.quickPay.enableBindCardMsg = quick_pay.optString("enable_bind_card_msg");
                cashierResult.payChannels.quickPay.discountBindCardMsg = quick_pay.optString("discount_bind_card_msg");
                cashierResult.payChannels.quickPay.ttMark = quick_pay.optString("tt_mark");
                cashierResult.payChannels.quickPay.ttTitle = quick_pay.optString("tt_title");
                cashierResult.payChannels.quickPay.ttSubTitle = quick_pay.optString("tt_sub_title");
                cashierResult.payChannels.quickPay.ttIconUrl = quick_pay.optString("tt_icon_url");

            }

            // quick_withdraw carries a single card object rather than an array. Without it,
            // quickWithdraw.card keeps its initial value, and the remaining fields are still read.
            if (quick_withdraw != null) {
                JSONObject card = quick_withdraw.optJSONObject("card");
                if (card != null) {
                    cashierResult.payChannels.quickWithdraw.card = parseBankCard(card);
                }
                cashierResult.payChannels.quickWithdraw.mark = quick_withdraw.optString("mark");
                cashierResult.payChannels.quickWithdraw.msg = quick_withdraw.optString("msg");
                cashierResult.payChannels.quickWithdraw.status = quick_withdraw.optString("status");
                cashierResult.payChannels.quickWithdraw.title = quick_withdraw.optString("title");
                cashierResult.payChannels.quickWithdraw.iconUrl = quick_withdraw.optString("icon_url");
                cashierResult.payChannels.quickWithdraw.needPwd = quick_withdraw.optString("need_pwd");
            }



            // When the key is missing, defaultPayChannel becomes an empty string, not null. This
            // matters for the null check in the caching step below.
            cashierResult.payChannels.defaultPayChannel = payTypeInfoJson.optString("default_pay_channel");
            // Keeps only the five recognised names, in input order, and drops anything else;
            // duplicates are kept. For example, [alipay, card, wx, wx] gives alipay, wx, wx. This
            // is the only channel filter in the class that accepts quickwithdraw; the filters in
            // loadLocalPayConfig, applyCashdeskResponse and parsePayTypeInfo keep four names.
            JSONArray payChannels = payTypeInfoJson.optJSONArray("pay_channels");
            if (payChannels != null) {
                for (int i = 0; i < payChannels.length(); i++) {
                    if ("wx".equals(payChannels.optString(i))) {
                        cashierResult.payChannels.payChannels.add("wx");
                    } else if ("alipay".equals(payChannels.optString(i))) {
                        cashierResult.payChannels.payChannels.add("alipay");
                    } else if("balance".equals(payChannels.optString(i))){
                        cashierResult.payChannels.payChannels.add("balance");
                    }else if("quickpay".equals(payChannels.optString(i))){
                        cashierResult.payChannels.payChannels.add("quickpay");
                    }else if("quickwithdraw".equals(payChannels.optString(i))){
                        cashierResult.payChannels.payChannels.add("quickwithdraw");
                    }
                }
            }
            // show_channel_num is 0 when absent. The overlay step replaces it only when
            // cashDeskInfo holds a positive count.
            cashierResult.payChannels.showChannelNum = payTypeInfoJson.optInt("show_channel_num");
        }

        // process_info here is a nested object, and its own process_info key (a string) goes to
        // processDetail.
        if (processInfoJson != null) {
            processInfo.createTime = processInfoJson.optLong("create_time");
            processInfo.processId = processInfoJson.optString("process_id");
            processInfo.processDetail = processInfoJson.optString("process_info");
            cashierResult.processInfo = processInfo;
        }


        // code and msg are read from the top level whatever sections are present, so an error
        // response with no sections still yields both.
        cashierResult.code = json.optString("code");
        cashierResult.msg = json.optString("msg");


        // Trade data is stored in riskInfo. Amounts (trade_amount, pay_amount) are ints and
        // timestamps (create_time, expire_time, trade_time) are longs, each 0 when missing;
        // amount_can_change is kept as a string.
        if (tradeInfoJson != null) {
            tradeInfo.createTime = tradeInfoJson.optLong("create_time");
            tradeInfo.expireTime = tradeInfoJson.optLong("expire_time");
            tradeInfo.outTradeNo = tradeInfoJson.optString("out_trade_no");
            tradeInfo.tradeAmount = tradeInfoJson.optInt("trade_amount");
            tradeInfo.tradeDesc = tradeInfoJson.optString("trade_desc");
            tradeInfo.tradeName = tradeInfoJson.optString("trade_name");
            tradeInfo.tradeNo = tradeInfoJson.optString("trade_no");
            tradeInfo.tradeStatus = tradeInfoJson.optString("trade_status");
            tradeInfo.tradeTime = tradeInfoJson.optLong("trade_time");
            tradeInfo.tradeType = tradeInfoJson.optString("trade_type");
            tradeInfo.payAmount = tradeInfoJson.optInt("pay_amount");
            tradeInfo.tradeStatusDescMsg = tradeInfoJson.optString("trade_status_desc_msg");
            tradeInfo.amountCanChange = tradeInfoJson.optString("amount_can_change");
            cashierResult.riskInfo = tradeInfo;
        }


        // user_info fills securityInfo in place. uid_type and pay_id_state are ints; the other
        // fields are strings, empty when absent.
        if (userInfoJson != null) {
            cashierResult.securityInfo.mid = userInfoJson.optString("mid");
            cashierResult.securityInfo.uid = userInfoJson.optString("uid");
            cashierResult.securityInfo.authStatus = userInfoJson.optString("auth_status");
            cashierResult.securityInfo.authUrl = userInfoJson.optString("auth_url");
            cashierResult.securityInfo.certificateNum = userInfoJson.optString("certificate_num");
            cashierResult.securityInfo.certificateType = userInfoJson.optString("certificate_type");
            cashierResult.securityInfo.mName = userInfoJson.optString("m_name");
            cashierResult.securityInfo.uidType = userInfoJson.optInt("uid_type");
            cashierResult.securityInfo.findPwdUrl = userInfoJson.optString("find_pwd_url");
            cashierResult.securityInfo.pwdStatus = userInfoJson.optString("pwd_status");
            cashierResult.securityInfo.bindUrl = userInfoJson.optString("bind_url");
            cashierResult.securityInfo.declineUrl = userInfoJson.optString("declive_url");
            cashierResult.securityInfo.payIdState = userInfoJson.optInt("pay_id_state");
            cashierResult.securityInfo.mobile = userInfoJson.optString("mobile");

            // pass_params is optional. When it is present, is_need_union_pass defaults to false if
            // missing.
            JSONObject pass_params = userInfoJson.optJSONObject("pass_params");
            if(pass_params != null){
                cashierResult.securityInfo.passParams.isNeedUnionPass = pass_params.optBoolean("is_need_union_pass");
                cashierResult.securityInfo.passParams.redirectUrl = pass_params.optString("redirect_url");

                JSONObject ext = pass_params.optJSONObject("ext");
                if(ext != null){
                    cashierResult.securityInfo.passParams.ext.redirectUrl = ext.optString("redirectUrl");
                    // extJson keeps the whole ext object as JSON text, so keys other than
                    // redirectUrl are preserved. redirectUrl is read with a camel-case key, unlike
                    // the snake-case keys around it.
                    cashierResult.securityInfo.passParams.ext.extJson = ext.toString();

                }
            }

            cashierResult.securityInfo.redirectBind = userInfoJson.optBoolean("redirect_bind");
        }


        // Each discounts entry becomes a TTCJPayDiscount appended in array order; amounts are ints
        // and begin and end times are longs. The discount loop in parseConfirmResponse reads fewer
        // fields and omits reached_amount, min_payed_amount and max_deduction_amount.
        if (discountJson != null) {
            JSONArray discounts = discountJson.optJSONArray("discounts");
            if (discounts != null) {
                for (int i = 0; i < discounts.length(); i++) {
                    JSONObject discount = (JSONObject) discounts.opt(i);
                    if(discount != null){
                        TTCJPayDiscount discountObj = new TTCJPayDiscount();
                        discountObj.merchant_id = discount.optString("merchant_id");
                        discountObj.merchant_id = discount.optString("merchant_id");
                        discountObj.discount_amount = discount.optInt("discount_amount");
                        discountObj.status = discount.optString("status");
                        discountObj.msg = discount.optString("msg");
                        discountObj.uid = discount.optString("uid");
                        discountObj.discount_name = discount.optString("discount_name");
                        discountObj.discount_id = discount.optString("discount_id");
                        discountObj.discount_type = discount.optString("discount_type");
                        discountObj.discount_begin_time = discount.optLong("discount_begin_time");
                        discountObj.discount_end_time = discount.optLong("discount_end_time");
                        discountObj.discount_rule_desc = discount.optString("discount_rule_desc");
                        discountObj.enable_overlap = discount.optString("enable_overlap");
                        discountObj.discount_abstract = discount.optString("discount_abstract");
                        discountObj.discount_exts = discount.optString("discount_exts");
                        discountObj.reached_amount = discount.optInt("reached_amount");
                        discountObj.min_payed_amount = discount.optInt("min_payed_amount");
                        discountObj.max_deduction_amount = discount.optInt("max_deduction_amount");
                        cashierResult.discountInfo.discounts.add(discountObj);
                    }
                }
            }

            // discounts_v2 entries become ActiveInfo objects in discountInfo.campaigns. reduce and
            // after_reduce_order_amount are ints, so a missing value reads as 0.
            JSONArray discountV2List = discountJson.optJSONArray("discounts_v2");
            if (discountV2List != null) {
                for (int i = 0; i < discountV2List.length(); i++) {
                    JSONObject discountV2 = (JSONObject) discountV2List.opt(i);
                    if(discountV2 != null){
                        ActiveInfo discountV2Obj = new ActiveInfo();
                        discountV2Obj.campaignNo = discountV2.optString("campaign_no");
                        discountV2Obj.campaignType = discountV2.optInt("campaign_type");
                        discountV2Obj.frontBankCode = discountV2.optString("front_bank_code");
                        discountV2Obj.cardType = discountV2.optString("card_type");
                        discountV2Obj.reduce = discountV2.optInt("reduce");
                        discountV2Obj.afterReduceOrderAmount = discountV2.optInt("after_reduce_order_amount");
                        discountV2Obj.label = discountV2.optString("label");
                        discountV2Obj.newCardLabel = discountV2.optString("new_card_label");

                        cashierResult.discountInfo.campaigns.add(discountV2Obj);
                    }
                }
            }
            // msg and status of discount_info are read even when both arrays are missing.
            cashierResult.discountInfo.msg = discountJson.optString("msg");
            cashierResult.discountInfo.status = discountJson.optString("status");
        }
		
		
		// The result page configuration is mapped into userInfo by key, not by matching name.
		// parseConfirmResponse repeats the same mapping for deskConfig; the two copies are
		// independent, so editing one leaves the other unchanged.
		JSONObject resultPageConf = json.optJSONObject("result_page_show_conf");
        if (resultPageConf != null) {
            // Each element must be a JSON object, because the value from optJSONObject is used
            // without a null check.
            JSONArray discountArays = resultPageConf.optJSONArray("discount_banner");
            if (discountArays != null && discountArays.length() > 0) {
                for (int i = 0; i < discountArays.length(); i++) {
                    JSONObject object = discountArays.optJSONObject(i);
                    DeskConfig.ConfigEntry entry = new DeskConfig.ConfigEntry();
                    entry.name = object.optString("banner");
                    entry.url = object.optString("url");
                    cashierResult.userInfo.items.add(entry);
                }
            }
            // remain_time goes to showTitle, third_remain_time to showBack, success_desc to title,
            // success_url to subtitle, success_btn_desc to logoUrl, query_result_times to
            // channelCount and show_style to layoutType. All the int values are 0 when missing.
            cashierResult.userInfo.showTitle = resultPageConf.optInt("remain_time");
            cashierResult.userInfo.showBack = resultPageConf.optInt("third_remain_time");
            cashierResult.userInfo.title = resultPageConf.optString("success_desc");
            cashierResult.userInfo.subtitle = resultPageConf.optString("success_url");
            cashierResult.userInfo.logoUrl = resultPageConf.optString("success_btn_desc");
            cashierResult.userInfo.channelCount = resultPageConf.optInt("query_result_times");
            cashierResult.userInfo.layoutType = resultPageConf.optInt("show_style");
            // middle_banner has its own discount_banner array, which fills settings.banners rather
            // than userInfo.items. It also holds a discount_users array and a banner_type string,
            // which goes to settings.configId.
            JSONObject discountObj = resultPageConf.optJSONObject("middle_banner");
            if (discountObj != null) {
                JSONArray banners = discountObj.optJSONArray("discount_banner");
                if (banners != null && banners.length() > 0) {
                    for (int j = 0; j < banners.length(); j++) {
                        JSONObject bannerObj = banners.optJSONObject(j);
                        ResultPageConfig.Banner banner = new ResultPageConfig.Banner();
                        banner.bannerId = bannerObj.optString("banner");
                        banner.url = bannerObj.optString("url");
                        cashierResult.userInfo.settings.banners.add(banner);
                    }
                }
                // Each discount_users element must be an object. Keys map by key, not by name:
                // avatar_url goes to noticeTitle, is_verified to noticeLink and user_id to
                // noticeContent, each read as a string.
                JSONArray userObjs = discountObj.optJSONArray("discount_users");
                if (userObjs != null && userObjs.length() > 0) {
                    for (int j = 0; j < userObjs.length(); j++) {
                        JSONObject userObj = userObjs.optJSONObject(j);
                        ResultPageConfig.Notice notice = new ResultPageConfig.Notice();
                        notice.name = userObj.optString("name");
                        notice.desc = userObj.optString("desc");
                        notice.noticeTitle = userObj.optString("avatar_url");
                        notice.noticeLink = userObj.optString("is_verified");
                        notice.noticeContent = userObj.optString("user_id");
                        cashierResult.userInfo.settings.notices.add(notice);
                    }
                }
                cashierResult.userInfo.settings.configId = discountObj.optString("banner_type");
            }
        }
		
		// custom_settings is read as text, so, like theme, it may arrive as a JSON string or as a
		// nested object. Only an empty value, including an absent key, switches to
		// DEFAULT_PROMOTION_JSON. A non-empty value that fails to parse is not replaced by the
		// fallback.
		String customSettings = json.optString("custom_settings");
        
        if (TextUtils.isEmpty(customSettings)) {
            customSettings = DEFAULT_PROMOTION_JSON;
        }
        try {
            JSONObject promotionInfoJson = new JSONObject(customSettings);
            cashierResult.promotionInfo.withdrawPageTitle = promotionInfoJson.optString("withdraw_page_title");
            cashierResult.promotionInfo.withdrawPageMiddleText = promotionInfoJson.optString("withdraw_page_middle_text");
            cashierResult.promotionInfo.withdrawPageBottomText = promotionInfoJson.optString("withdraw_page_bottom_text");
            // In the fallback JSON, withdraw_result_page_desc is an object. optString stores its
            // JSON text, so withdrawResultPageDesc holds the whole status-to-text map as a single
            // string.
            cashierResult.promotionInfo.withdrawResultPageDesc = promotionInfoJson.optString("withdraw_result_page_desc");

            // This part is optional and absent from the fallback; its quickwithdraw key goes to
            // quickWithdraw.
            JSONObject typeJson = promotionInfoJson.optJSONObject("withdraw_page_middle_text_by_type");
            if(typeJson != null){
                cashierResult.promotionInfo.withdrawPageMiddleTextByType.alipay = typeJson.optString("alipay");
                cashierResult.promotionInfo.withdrawPageMiddleTextByType.quickpay = typeJson.optString("quickpay");
                cashierResult.promotionInfo.withdrawPageMiddleTextByType.quickWithdraw = typeJson.optString("quickwithdraw");
            }


        } catch (JSONException e) {
            // The only call here that can throw is the JSONObject constructor, which runs before
            // any field is set. On failure, promotionInfo therefore keeps its initial values.
            e.printStackTrace();
        }


        // Runs only while CashierManager reports loading. The three saves happen before the
        // overlay below, so WithdrawPrefs receives the values from this response, not the overlaid
        // ones. loadLocalPayConfig later rebuilds from exactly this JSON text.
        if(CashierManager.getInstance().isLoading()) {

            if(payTypeInfoJson != null) {
                WithdrawPrefs.putString2(KEY_PAY_TYPE_INFO, payTypeInfoJson.toString());
            }

            if(cashdeskShowConf != null) {
                WithdrawPrefs.putString2(KEY_CASHDESK_SHOW_CONF, cashdeskShowConf.toString());
            }

            // When paytype_info was present, this is a string, possibly empty, so an empty channel
            // can be saved. loadLocalPayConfig treats an empty stored value as no preference.
            if(cashierResult.payChannels.defaultPayChannel != null) {
                WithdrawPrefs.putString2(KEY_PRE_SELECTED_PAYMENT, cashierResult.payChannels.defaultPayChannel);
            }

            // Overlay from the held cashDeskInfo: each non-empty string there replaces the value
            // just parsed, so held state wins over this response. For example, a parsed aliPay
            // title A with a held title B ends as B, while a held empty title leaves A. The
            // overlay covers aliPay, wxPay, the default channel and channel list, the count and
            // the cashierInfo display fields; balance, quickPay, trade and user data stay as
            // parsed.
            if(CashierManager.cashDeskInfo != null) {
                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.account)) {
                    cashierResult.payChannels.aliPay.account = CashierManager.cashDeskInfo.payChannels.aliPay.account;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.accountName)) {
                    cashierResult.payChannels.aliPay.accountName = CashierManager.cashDeskInfo.payChannels.aliPay.accountName;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.mark)) {
                    cashierResult.payChannels.aliPay.mark = CashierManager.cashDeskInfo.payChannels.aliPay.mark;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.msg)) {
                    cashierResult.payChannels.aliPay.msg = CashierManager.cashDeskInfo.payChannels.aliPay.msg;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.status)) {
                    cashierResult.payChannels.aliPay.status = CashierManager.cashDeskInfo.payChannels.aliPay.status;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.subTitle)) {
                    cashierResult.payChannels.aliPay.subTitle = CashierManager.cashDeskInfo.payChannels.aliPay.subTitle;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.title)) {
                    cashierResult.payChannels.aliPay.title = CashierManager.cashDeskInfo.payChannels.aliPay.title;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.iconUrl)) {
                    cashierResult.payChannels.aliPay.iconUrl = CashierManager.cashDeskInfo.payChannels.aliPay.iconUrl;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.needPwd)) {
                    cashierResult.payChannels.aliPay.needPwd = CashierManager.cashDeskInfo.payChannels.aliPay.needPwd;
                }
                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.mark)) {
                    cashierResult.payChannels.wxPay.mark = CashierManager.cashDeskInfo.payChannels.wxPay.mark;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.msg)) {
                    cashierResult.payChannels.wxPay.msg = CashierManager.cashDeskInfo.payChannels.wxPay.msg;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.status)) {
                    cashierResult.payChannels.wxPay.status = CashierManager.cashDeskInfo.payChannels.wxPay.status;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.subTitle)) {
                    cashierResult.payChannels.wxPay.subTitle = CashierManager.cashDeskInfo.payChannels.wxPay.subTitle;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.title)) {
                    cashierResult.payChannels.wxPay.title = CashierManager.cashDeskInfo.payChannels.wxPay.title;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.iconUrl)) {
                    cashierResult.payChannels.wxPay.iconUrl = CashierManager.cashDeskInfo.payChannels.wxPay.iconUrl;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.needPwd)) {
                    cashierResult.payChannels.wxPay.needPwd = CashierManager.cashDeskInfo.payChannels.wxPay.needPwd;
                }

                // Unlike the string fields above, the held default channel replaces the parsed one
                // whenever it is non-null, even when it is empty.
                if(CashierManager.cashDeskInfo.payChannels.defaultPayChannel != null) {
                    cashierResult.payChannels.defaultPayChannel = CashierManager.cashDeskInfo.payChannels.defaultPayChannel;
                }

                // The held channel list replaces the parsed one as a whole, and only when it has
                // at least one entry. A held [wx] turns a parsed [alipay, wx] into [wx], while an
                // empty held list keeps [alipay, wx].
                if(CashierManager.cashDeskInfo.payChannels.payChannels != null && CashierManager.cashDeskInfo.payChannels.payChannels.size() > 0) {
                    cashierResult.payChannels.payChannels.clear();
                    cashierResult.payChannels.payChannels.addAll(CashierManager.cashDeskInfo.payChannels.payChannels);
                }

                // A held count of 0 or less keeps the parsed show_channel_num. A held 2 over a
                // parsed 3 gives 2.
                if(CashierManager.cashDeskInfo.payChannels.showChannelNum > 0) {
                    cashierResult.payChannels.showChannelNum = CashierManager.cashDeskInfo.payChannels.showChannelNum;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc)) {
                    cashierResult.cashierInfo.confirmBtnDesc = CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc;
                }

                // showLeftTime is copied without any condition, so a held false overrides a true
                // from the response.
                cashierResult.cashierInfo.showLeftTime = CashierManager.cashDeskInfo.cashierInfo.showLeftTime;

                // leftTime is replaced only by a positive held value, so a held 0 keeps the parsed
                // time.
                if(CashierManager.cashDeskInfo.cashierInfo.leftTime > 0) {
                    cashierResult.cashierInfo.leftTime = CashierManager.cashDeskInfo.cashierInfo.leftTime;
                }

                // showStyle is replaced by any held value of 0 or more, so a held 0 overrides a
                // parsed 3.
                if(CashierManager.cashDeskInfo.cashierInfo.showStyle >= 0) {
                    cashierResult.cashierInfo.showStyle = CashierManager.cashDeskInfo.cashierInfo.showStyle;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.buttonColor)) {
                    cashierResult.cashierInfo.theme.buttonColor = CashierManager.cashDeskInfo.cashierInfo.theme.buttonColor;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.fontColor)) {
                    cashierResult.cashierInfo.theme.fontColor = CashierManager.cashDeskInfo.cashierInfo.theme.fontColor;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.buttonShape)) {
                    cashierResult.cashierInfo.theme.buttonShape = CashierManager.cashDeskInfo.cashierInfo.theme.buttonShape;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.amountColor)) {
                    cashierResult.cashierInfo.theme.amountColor = CashierManager.cashDeskInfo.cashierInfo.theme.amountColor;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMsgColor)) {
                    cashierResult.cashierInfo.theme.payTypeMsgColor = CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMsgColor;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMarkStyle)) {
                    cashierResult.cashierInfo.theme.payTypeMarkStyle = CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMarkStyle;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMarkColor)) {
                    cashierResult.cashierInfo.theme.payTypeMarkColor = CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMarkColor;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMarkShape)) {
                    cashierResult.cashierInfo.theme.payTypeMarkShape = CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMarkShape;
                }

                if(!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.tradeNameColor)) {
                    cashierResult.cashierInfo.theme.tradeNameColor = CashierManager.cashDeskInfo.cashierInfo.theme.tradeNameColor;
                }
            }
        }


        // Each call returns a new object; this method writes none of it into CashierManager.
        return cashierResult;
    }


    /**
     * Builds one CardInfo from a card object and returns null for null input; it is used for
     * quick_pay cards and the quick_withdraw card. Missing string keys give empty strings and
     * card_level and the limits give 0. is_freeze_card defaults to false.
     */
    public static CardInfo parseBankCard(JSONObject card) {
        if (card == null) {
            return null;
        }
        final CardInfo cardInfo = new CardInfo();
        cardInfo.status = card.optString("status");
        cardInfo.msg = card.optString("msg");
        cardInfo.mark = card.optString("mark");
        cardInfo.cardNo = card.optString("card_no");
        cardInfo.cardNoMask = card.optString("card_no_mask");
        cardInfo.cardType = card.optString("card_type");
        cardInfo.cardTypeName = card.optString("card_type_name");
        cardInfo.frontBankCode = card.optString("front_bank_code");
        cardInfo.trueNameMask = card.optString("true_name_mask");
        cardInfo.frontBankCodeName = card.optString("front_bank_code_name");
        cardInfo.mobileMask = card.optString("mobile_mask");
        cardInfo.certificateCodeMask = card.optString("certificate_code_mask");
        cardInfo.certificateType = card.optString("certificate_type");
        cardInfo.needPwd = card.optString("need_pwd");
        cardInfo.needSendSms = card.optString("need_send_sms");
        cardInfo.needRepaire = card.optString("need_repaire");
        cardInfo.iconUrl = card.optString("icon_url");
        cardInfo.cardLevel = card.optInt("card_level");
        cardInfo.quickpayMark = card.optString("quickpay_mark");

        // On a card, user_agreement is an array. Each entry becomes a TTCJPayUserAgreement
        // appended in order; elements must be objects, and entries opt reports as missing are
        // skipped.
        JSONArray user_agreements = card.optJSONArray("user_agreement");
        if (user_agreements != null) {
            for (int i = 0; i < user_agreements.length(); i++) {
                JSONObject user_agreement = (JSONObject) user_agreements.opt(i);
                if(user_agreement != null){
                    TTCJPayUserAgreement userAgreement = new TTCJPayUserAgreement();
                    userAgreement.content_url = user_agreement.optString("content_url");
                    userAgreement.default_choose = user_agreement.optBoolean("default_choose");
                    userAgreement.title = user_agreement.optString("title");
                    cardInfo.userAgreements.add(userAgreement);
                }
            }
        }

        cardInfo.isFreezeCard = card.optBoolean("is_freeze_card", false);
        cardInfo.perdayLimit = card.optInt("perday_limit");
        cardInfo.perpayLimit = card.optInt("perpay_limit");

        // The color pair depends only on frontBankCode. optString never yields null, so
        // getBankColors always receives a string, and a missing code arrives as an empty string
        // that falls to the default pair.
        String[] colors = getBankColors(cardInfo.frontBankCode);

        cardInfo.startColor = colors[0];
        cardInfo.endColor = colors[1];

        return cardInfo;
    }

    /**
     * Returns a new two-element array, where index 0 becomes startColor and index 1 becomes
     * endColor. Codes are grouped into five color pairs. Any unlisted code, including an empty
     * string, gets the same pair as the first group: for example, an empty code gives #dd4a51 and
     * #e95259.
     */
    private static String[] getBankColors(String bankCode) {
        String[] colors = new String[2];
        // Matching is exact and case-sensitive, so a lowercase or padded code falls to the
        // default. A null bankCode would throw from the string switch; parseBankCard avoids that
        // by passing optString output.
        switch (bankCode) {
            case "313":
            case "323":
            case "102":
            case "316":
            case "304":
            case "306":
            case "308":
            case "302":
            case "104":
            case "ICBC_DEBIT":
            case "ICBC_CREDIT":
            case "HXB_DEBIT":
            case "HXB_CREDIT":
            case "GDB_DEBIT":
            case "GDB_CREDIT":
            case "CMB_CREDIT":
            case "CMB_DEBIT":
            case "CITIC_DEBIT":
            case "CITIC_CREDIT":
            case "BOC_CREDIT":
            case "BOC_DEBIT":
            case "BOB_CREDIT":
            case "BOB_DEBIT":
            case "CZB_DEBIT":
            case "CZB_CREDIT":
                colors[0] = "#dd4a51";
                colors[1] = "#e95259";
                break;
            case "301":
            case "105":
            case "310":
            case "321":
            case "325":
            case "309":
            case "CCB_CREDIT":
            case "CCB_DEBIT":
            case "CIB_DEBIT":
            case "CIB_CREDIT":
            case "SPDB_DEBIT":
            case "SPDB_CREDIT":
            case "COMM_CREDIT":
            case "COMM_DEBIT":
            case "BOS_CREDIT":
            case "BOS_DEBIT":
                colors[0] = "#1771bd";
                colors[1] = "#1c78c5";
                break;
            case "305":
            case "103":
            case "403":
            case "ABC_CREDIT":
            case "ABC_DEBIT":
            case "CMBC_DEBIT":
            case "CMBC_CREDIT":
            case "PSBC_CREDIT":
            case "PSBC_DEBIT":
                colors[0] = "#009559";
                colors[1] = "#07a267";
                break;
            case "322":
            case "307":
            case "PAB_CREDIT":
            case "PAB_DEBIT":
            case "NBCB_CREDIT":
            case "NBCB_DEBIT":
                colors[0] = "#e77225";
                colors[1] = "#eb7c2d";
                break;
            case "303":
            case "CEB_CREDIT":
            case "CEB_DEBIT":
                colors[0] = "#953cb0";
                colors[1] = "#a44ac0";
                break;
            // The default repeats the first group's pair, so moving a code into or out of that
            // group changes nothing visible.
            default:
                colors[0] = "#dd4a51";
                colors[1] = "#e95259";
                break;
        }
        return colors;
    }

    /**
     * Builds a TradeConfirmResponse. response must be non-null. Fields are filled by response key, not by
     * matching name: jump_url goes to avatarUrl, pay_flow_no to nickname, pwd_left_retry_time to
     * authStatus, pwd_left_lock_time to bindStatus, pwd_left_lock_time_desc to realName and
     * trade_no to sessionId.
     */
    public static TradeConfirmResponse parsePayResult(JSONObject response) {

        TradeConfirmResponse payResult = new TradeConfirmResponse();
        payResult.code = response.optString("code");
        payResult.msg = response.optString("msg");
        payResult.avatarUrl = response.optString("jump_url");
        payResult.nickname = response.optString("pay_flow_no");
        // pwd_left_retry_time and pwd_left_lock_time are read as ints and are 0 when absent. A
        // caller therefore cannot tell a missing value from a real zero.
        payResult.authStatus = response.optInt("pwd_left_retry_time");
        payResult.bindStatus = response.optInt("pwd_left_lock_time");
        payResult.realName = response.optString("pwd_left_lock_time_desc");
        payResult.sessionId = response.optString("trade_no");
        payResult.mobile = response.optString("mobile");


        // channel_info is written into bindInfo, and its paytype key becomes payType. Without
        // channel_info, bindInfo keeps its initial values.
        JSONObject channel_info = response.optJSONObject("channel_info");
        if (channel_info != null) {
            payResult.bindInfo.channel_data = channel_info.optString("channel_data");
            payResult.bindInfo.payType = channel_info.optString("paytype");
            payResult.bindInfo.channelPayType = channel_info.optString("channel_pay_type");
        }


        // process_info is not stored in the TradeConfirmResponse. It updates the process info held by
        // CashierManager, so the process id is shared state rather than part of the returned
        // result.
        JSONObject process_info = response.optJSONObject("process_info");
        if (process_info != null && CashierManager.cashDeskInfo != null) {
            CashierManager.cashDeskInfo.processInfo.createTime = process_info.optLong("create_time");
            CashierManager.cashDeskInfo.processInfo.processId = process_info.optString("process_id");
            CashierManager.cashDeskInfo.processInfo.processDetail = process_info.optString("process_info");
        }

        // Checked separately, so a null cashDeskInfo does not stop the withdrawCashDeskInfo update.
        if (process_info != null && CashierManager.withdrawCashDeskInfo != null) {
            CashierManager.withdrawCashDeskInfo.processInfo.createTime = process_info.optLong("create_time");
            CashierManager.withdrawCashDeskInfo.processInfo.processId = process_info.optString("process_id");
            CashierManager.withdrawCashDeskInfo.processInfo.processDetail = process_info.optString("process_info");
        }


        // parseConfirmResponse, parseSmsResponse and parseButtonResponse read button_info with the
        // same keys, each into its own holder; here it goes to traceInfo. action and the left and
        // right button actions are ints, 0 when missing.
        JSONObject button_info = response.optJSONObject("button_info");
        if (button_info != null) {
            payResult.traceInfo.pageDesc = button_info.optString("page_desc");
            payResult.traceInfo.buttonDesc = button_info.optString("button_desc");
            payResult.traceInfo.buttonType = button_info.optString("button_type");
            payResult.traceInfo.action = button_info.optInt("action");
            payResult.traceInfo.leftButtonDesc = button_info.optString("left_button_desc");
            payResult.traceInfo.leftButtonAction = button_info.optInt("left_button_action");
            payResult.traceInfo.rightButtonDesc = button_info.optString("right_button_desc");
            payResult.traceInfo.rightButtonAction = button_info.optInt("right_button_action");
            payResult.traceInfo.buttonStatus = button_info.optString("button_status");
            payResult.traceInfo.findPwdUrl = button_info.optString("find_pwd_url");
        }

        return payResult;
    }


    /**
     * Builds a TradeQueryResponse. response must be non-null. Unlike parsePayResult and
     * parseSmsResponse, it writes nothing to CashierManager.
     */
    public static TradeQueryResponse parseConfirmResponse(JSONObject response) {
        TradeQueryResponse confirmResponse = new TradeQueryResponse();
        confirmResponse.code = response.optString("code");
        confirmResponse.msg = response.optString("msg");


        // The array key here is discount (singular). Each element must be an object, because the
        // result of optJSONObject is used without a null check. Fewer discount fields are read
        // than in parseAggregateResponse.
        JSONArray discounts = response.optJSONArray("discount");
        if (discounts != null && discounts.length() > 0) {
            for (int i = 0; i < discounts.length(); i++) {
                JSONObject discount = discounts.optJSONObject(i);
                TTCJPayDiscount discountObj = new TTCJPayDiscount();
                discountObj.discount_abstract = discount.optString("discount_abstract");
                discountObj.discount_amount = discount.optInt("discount_amount");
                discountObj.discount_begin_time = discount.optLong("discount_begin_time");
                discountObj.discount_end_time = discount.optLong("discount_end_time");
                discountObj.discount_exts = discount.optString("discount_exts");
                discountObj.discount_id = discount.optString("discount_id");
                discountObj.discount_name = discount.optString("discount_name");
                discountObj.discount_rule_desc = discount.optString("discount_rule_desc");
                discountObj.discount_type = discount.optString("discount_type");
                discountObj.enable_overlap = discount.optString("enable_overlap");
                discountObj.merchant_id = discount.optString("merchant_id");
                discountObj.msg = discount.optString("msg");
                discountObj.status = discount.optString("status");
                discountObj.uid = discount.optString("uid");

                confirmResponse.discounts.add(discountObj);
            }
        }


        // Uses the same key mapping as parseAggregateResponse (ext_uid_type to sceneType,
        // merchant_name to sessionKey). app_id is not read, and the existing merchantInfo holder
        // is filled in place instead of being replaced.
        JSONObject merchant_info = response.optJSONObject("merchant_info");
        if (merchant_info != null) {
            confirmResponse.merchantInfo.sceneType = merchant_info.optInt("ext_uid_type");
            confirmResponse.merchantInfo.merchant_id = merchant_info.optString("merchant_id");
            confirmResponse.merchantInfo.sessionKey = merchant_info.optString("merchant_name");
        }


        // pay_info is an array of pay methods appended to payMethods in input order, and each
        // element must be an object. paytype maps to payType and half_screen_desc maps to
        // subtitle; amount is an int, 0 when missing.
        JSONArray pay_info = response.optJSONArray("pay_info");
        if (pay_info != null && pay_info.length() > 0) {
            for (int i = 0; i < pay_info.length(); i++) {
                JSONObject payInfo = pay_info.optJSONObject(i);
                PayMethodItem payMethodItem = new PayMethodItem();
                payMethodItem.amount = payInfo.optInt("amount");
                payMethodItem.payType = payInfo.optString("paytype");
                payMethodItem.name = payInfo.optString("name");
                payMethodItem.desc = payInfo.optString("desc");
                payMethodItem.colorType = payInfo.optString("color_type");
                payMethodItem.typeMark = payInfo.optString("type_mark");
                payMethodItem.subtitle = payInfo.optString("half_screen_desc");

                // account_info becomes a AccountInfo stored in processInfo. Without it, processInfo
                // keeps its initial value.
                JSONObject accountInfo = payInfo.optJSONObject("account_info");
                if (accountInfo != null) {
                    AccountInfo payAccount = new AccountInfo();
                    payAccount.accountType = accountInfo.optString("account_type");
                    payAccount.account = accountInfo.optString("account");
                    payAccount.accountName = accountInfo.optString("account_name");
                    payMethodItem.processInfo = payAccount;
                }


                confirmResponse.payMethods.add(payMethodItem);
            }
        }


        // trade_info fills payConfig. Unlike the aggregate parser, this also reads return_url and
        // skips amount_can_change.
        JSONObject trade_info = response.optJSONObject("trade_info");
        if (trade_info != null) {
            confirmResponse.payConfig.createTime = trade_info.optLong("create_time");
            confirmResponse.payConfig.expireTime = trade_info.optLong("expire_time");
            confirmResponse.payConfig.outTradeNo = trade_info.optString("out_trade_no");
            confirmResponse.payConfig.returnUrl = trade_info.optString("return_url");
            confirmResponse.payConfig.tradeAmount = trade_info.optInt("trade_amount");
            confirmResponse.payConfig.tradeDesc = trade_info.optString("trade_desc");
            confirmResponse.payConfig.tradeName = trade_info.optString("trade_name");
            confirmResponse.payConfig.tradeNo = trade_info.optString("trade_no");
            confirmResponse.payConfig.tradeStatus = trade_info.optString("trade_status");
            confirmResponse.payConfig.tradeTime = trade_info.optLong("trade_time");
            confirmResponse.payConfig.tradeType = trade_info.optString("trade_type");
            confirmResponse.payConfig.payAmount = trade_info.optInt("pay_amount");
            confirmResponse.payConfig.tradeStatusDescMsg = trade_info.optString("trade_status_desc_msg");
        }


        // Only eight user_info keys are read here, a subset of those parseAggregateResponse reads
        // into securityInfo.
        JSONObject user_info = response.optJSONObject("user_info");
        if (user_info != null) {
            confirmResponse.userInfo.authStatus = user_info.optString("auth_status");
            confirmResponse.userInfo.certificateNum = user_info.optString("certificate_num");
            confirmResponse.userInfo.certificateType = user_info.optString("certificate_type");
            confirmResponse.userInfo.mName = user_info.optString("m_name");
            confirmResponse.userInfo.mid = user_info.optString("mid");
            confirmResponse.userInfo.uid = user_info.optString("uid");
            confirmResponse.userInfo.uidType = user_info.optInt("uid_type");
            confirmResponse.userInfo.mobile = user_info.optString("mobile");
        }


        // Uses the same key mapping as the result_page_show_conf block of parseAggregateResponse,
        // but writes into deskConfig: for example, remain_time goes to showTitle and avatar_url to
        // noticeTitle. Every array element must be an object.
        JSONObject resultObj = response.optJSONObject("result_page_show_conf");
        if (resultObj != null) {
            JSONArray discountArays = resultObj.optJSONArray("discount_banner");
            if (discountArays != null && discountArays.length() > 0) {
                for (int i = 0; i < discountArays.length(); i++) {
                    JSONObject object = discountArays.optJSONObject(i);
                    DeskConfig.ConfigEntry entry = new DeskConfig.ConfigEntry();
                    entry.name = object.optString("banner");
                    entry.url = object.optString("url");
                    confirmResponse.deskConfig.items.add(entry);
                }
            }
            confirmResponse.deskConfig.showTitle = resultObj.optInt("remain_time");
            confirmResponse.deskConfig.showBack = resultObj.optInt("third_remain_time");
            confirmResponse.deskConfig.title = resultObj.optString("success_desc");
            confirmResponse.deskConfig.subtitle = resultObj.optString("success_url");
            confirmResponse.deskConfig.logoUrl = resultObj.optString("success_btn_desc");
            confirmResponse.deskConfig.channelCount = resultObj.optInt("query_result_times");
            confirmResponse.deskConfig.layoutType = resultObj.optInt("show_style");
            JSONObject discountObj = resultObj.optJSONObject("middle_banner");
            if (discountObj != null) {
                JSONArray banners = discountObj.optJSONArray("discount_banner");
                if (banners != null && banners.length() > 0) {
                    for (int j = 0; j < banners.length(); j++) {
                        JSONObject bannerObj = banners.optJSONObject(j);
                        ResultPageConfig.Banner banner = new ResultPageConfig.Banner();
                        banner.bannerId = bannerObj.optString("banner");
                        banner.url = bannerObj.optString("url");
                        confirmResponse.deskConfig.settings.banners.add(banner);
                    }
                }
                JSONArray userArray = discountObj.optJSONArray("discount_users");
                if (userArray != null && userArray.length() > 0) {
                    for (int j = 0; j < userArray.length(); j++) {
                        JSONObject userObj = userArray.optJSONObject(j);
                        ResultPageConfig.Notice notice = new ResultPageConfig.Notice();
                        notice.name = userObj.optString("name");
                        notice.desc = userObj.optString("desc");
                        notice.noticeTitle = userObj.optString("avatar_url");
                        notice.noticeLink = userObj.optString("is_verified");
                        notice.noticeContent = userObj.optString("user_id");
                        confirmResponse.deskConfig.settings.notices.add(notice);
                    }
                }
                confirmResponse.deskConfig.settings.configId = discountObj.optString("banner_type");
            }

        }

        JSONObject button_info = response.optJSONObject("button_info");
        if (button_info != null) {
            confirmResponse.traceInfo.pageDesc = button_info.optString("page_desc");
            confirmResponse.traceInfo.buttonDesc = button_info.optString("button_desc");
            confirmResponse.traceInfo.buttonType = button_info.optString("button_type");
            confirmResponse.traceInfo.action = button_info.optInt("action");
            confirmResponse.traceInfo.leftButtonDesc = button_info.optString("left_button_desc");
            confirmResponse.traceInfo.leftButtonAction = button_info.optInt("left_button_action");
            confirmResponse.traceInfo.rightButtonDesc = button_info.optString("right_button_desc");
            confirmResponse.traceInfo.rightButtonAction = button_info.optInt("right_button_action");
            confirmResponse.traceInfo.buttonStatus = button_info.optString("button_status");
            confirmResponse.traceInfo.findPwdUrl = button_info.optString("find_pwd_url");
        }

        return confirmResponse;
    }


    /**
     * Builds an SmsResponse; response must be non-null. req_order_no is stored in errorTitle and
     * sms_regular in errorDesc, by key rather than by matching name. Like parsePayResult, it
     * writes any process_info into the process info held by CashierManager, not into the returned
     * object.
     */
    public static SmsResponse parseSmsResponse(JSONObject response) {
        SmsResponse smsResponse = new SmsResponse();
        smsResponse.code = response.optString("code");
        smsResponse.msg = response.optString("msg");
        smsResponse.errorTitle = response.optString("req_order_no");
        smsResponse.errorDesc = response.optString("sms_regular");

        // Updates the process info of cashDeskInfo in place, and only when that object exists. The
        // returned SmsResponse carries no process info.
        JSONObject process_info = response.optJSONObject("process_info");
        if (process_info != null && CashierManager.cashDeskInfo != null) {
            CashierManager.cashDeskInfo.processInfo.createTime = process_info.optLong("create_time");
            CashierManager.cashDeskInfo.processInfo.processId = process_info.optString("process_id");
            CashierManager.cashDeskInfo.processInfo.processDetail = process_info.optString("process_info");
        }

        // Checked separately, so a null cashDeskInfo does not stop the withdrawCashDeskInfo update.
        if (process_info != null && CashierManager.withdrawCashDeskInfo != null) {
            CashierManager.withdrawCashDeskInfo.processInfo.createTime = process_info.optLong("create_time");
            CashierManager.withdrawCashDeskInfo.processInfo.processId = process_info.optString("process_id");
            CashierManager.withdrawCashDeskInfo.processInfo.processDetail = process_info.optString("process_info");
        }


        // Here button_info goes to extraInfo rather than traceInfo, with the same keys and int
        // defaults as the other button parsers.
        JSONObject button_info = response.optJSONObject("button_info");
        if (button_info != null) {
            smsResponse.extraInfo.pageDesc = button_info.optString("page_desc");
            smsResponse.extraInfo.buttonDesc = button_info.optString("button_desc");
            smsResponse.extraInfo.buttonType = button_info.optString("button_type");
            smsResponse.extraInfo.action = button_info.optInt("action");
            smsResponse.extraInfo.leftButtonDesc = button_info.optString("left_button_desc");
            smsResponse.extraInfo.leftButtonAction = button_info.optInt("left_button_action");
            smsResponse.extraInfo.rightButtonDesc = button_info.optString("right_button_desc");
            smsResponse.extraInfo.rightButtonAction = button_info.optInt("right_button_action");
            smsResponse.extraInfo.buttonStatus = button_info.optString("button_status");
            smsResponse.extraInfo.findPwdUrl = button_info.optString("find_pwd_url");
        }


        return smsResponse;
    }

    /**
     * Rebuilds a CashierResult from what parseAggregateResponse saved to WithdrawPrefs, without
     * any network data. Pay channels and cashier display are restored independently: each uses its
     * stored JSON when that is present and parseable, and fixed aliPay, wxPay and theme values
     * otherwise. Only aliPay, wxPay, the default channel, the channel list, the count and
     * cashierInfo are set; every other part keeps its initial value.
     */
    public static CashierResult loadLocalPayConfig() {
        CashierResult cashierResult = new CashierResult();


        // Both values are the raw JSON text of the sections that parseAggregateResponse saved.
        String payTypeInfo = WithdrawPrefs.getString2(KEY_PAY_TYPE_INFO);

        String cashdeskShowConf = WithdrawPrefs.getString2(KEY_CASHDESK_SHOW_CONF);

        // An empty or absent entry goes to the fixed values in the else branch. A present but
        // unparseable entry reaches the same fixed values through the catch.
        if (!TextUtils.isEmpty(payTypeInfo)) {
            try {
                JSONObject pay_type_info = new JSONObject(payTypeInfo);
                JSONObject ali_pay = pay_type_info.optJSONObject("ali_pay");
                JSONObject wx_pay = pay_type_info.optJSONObject("wx_pay");
                // Only aliPay and wxPay are restored from the stored JSON; any balance, quick_pay,
                // quick_withdraw or channel_info data in it is ignored.
                if (ali_pay != null) {
                    cashierResult.payChannels.aliPay.account = ali_pay.optString("account");
                    cashierResult.payChannels.aliPay.accountName = ali_pay.optString("account_name");
                    cashierResult.payChannels.aliPay.mark = ali_pay.optString("mark");
                    cashierResult.payChannels.aliPay.msg = ali_pay.optString("msg");
                    cashierResult.payChannels.aliPay.status = ali_pay.optString("status");
                    cashierResult.payChannels.aliPay.subTitle = ali_pay.optString("sub_title");
                    cashierResult.payChannels.aliPay.title = ali_pay.optString("title");
                    cashierResult.payChannels.aliPay.iconUrl = ali_pay.optString("icon_url");
                    cashierResult.payChannels.aliPay.needPwd = ali_pay.optString("need_pwd");
                }
                if (wx_pay != null) {
                    cashierResult.payChannels.wxPay.mark = wx_pay.optString("mark");
                    cashierResult.payChannels.wxPay.msg = wx_pay.optString("msg");
                    cashierResult.payChannels.wxPay.status = wx_pay.optString("status");
                    cashierResult.payChannels.wxPay.subTitle = wx_pay.optString("sub_title");
                    cashierResult.payChannels.wxPay.title = wx_pay.optString("title");
                    cashierResult.payChannels.wxPay.iconUrl = wx_pay.optString("icon_url");
                    cashierResult.payChannels.wxPay.needPwd = wx_pay.optString("need_pwd");
                }

                // The pre-selected channel decides the order. alipay gives [alipay, wx] and wx
                // gives [wx, alipay], and both ignore the stored pay_channels list even if it
                // lists balance or quickpay. Any other non-empty value falls back to the stored
                // default and list, just as no preference does.
                String preSelectedPayment = WithdrawPrefs.getString2(KEY_PRE_SELECTED_PAYMENT);
                if (!TextUtils.isEmpty(preSelectedPayment)) {
                    if ("alipay".equals(preSelectedPayment)) {
                        cashierResult.payChannels.defaultPayChannel = "alipay";
                        cashierResult.payChannels.payChannels.add("alipay");
                        cashierResult.payChannels.payChannels.add("wx");

                    } else if ("wx".equals(preSelectedPayment)) {
                        cashierResult.payChannels.defaultPayChannel = "wx";
                        cashierResult.payChannels.payChannels.add("wx");
                        cashierResult.payChannels.payChannels.add("alipay");

                    } else {
                        // Falls back to the stored default_pay_channel and list, filtered to four
                        // names. quickwithdraw, which parseAggregateResponse accepts, is dropped
                        // here: a stored [quickpay, quickwithdraw] gives [quickpay].
                        cashierResult.payChannels.defaultPayChannel = pay_type_info.optString("default_pay_channel");
                        JSONArray payChannels = pay_type_info.optJSONArray("pay_channels");
                        if (payChannels != null) {
                            for (int i = 0; i < payChannels.length(); i++) {
                                if ("wx".equals(payChannels.optString(i))) {
                                    cashierResult.payChannels.payChannels.add("wx");
                                } else if ("alipay".equals(payChannels.optString(i))) {
                                    cashierResult.payChannels.payChannels.add("alipay");
                                }else if("balance".equals(payChannels.optString(i))){
                                    cashierResult.payChannels.payChannels.add("balance");
                                }else if("quickpay".equals(payChannels.optString(i))){
                                    cashierResult.payChannels.payChannels.add("quickpay");
                                }
                            }
                        }
                    }
                }else{
                    cashierResult.payChannels.defaultPayChannel = pay_type_info.optString("default_pay_channel");
                    JSONArray payChannels = pay_type_info.optJSONArray("pay_channels");
                    if (payChannels != null) {
                        for (int i = 0; i < payChannels.length(); i++) {
                            if ("wx".equals(payChannels.optString(i))) {
                                cashierResult.payChannels.payChannels.add("wx");
                            } else if ("alipay".equals(payChannels.optString(i))) {
                                cashierResult.payChannels.payChannels.add("alipay");
                            }else if("balance".equals(payChannels.optString(i))){
                                cashierResult.payChannels.payChannels.add("balance");
                            }else if("quickpay".equals(payChannels.optString(i))){
                                cashierResult.payChannels.payChannels.add("quickpay");
                            }
                        }
                    }
                }
                // In every parsed case, show_channel_num comes from the stored JSON, including the
                // fixed alipay and wx orderings.
                cashierResult.payChannels.showChannelNum = pay_type_info.optInt("show_channel_num");
            } catch (JSONException e) {
                // Reached only when the stored text is not valid JSON. The constructor at the top
                // of the try is the only call that can throw, so nothing has been parsed yet, and
                // aliPay and wxPay get the same fixed values used when nothing is stored.
                cashierResult.payChannels.aliPay.account = "";
                cashierResult.payChannels.aliPay.accountName = "";
                cashierResult.payChannels.aliPay.mark = "推荐";
                cashierResult.payChannels.aliPay.msg = "";
                cashierResult.payChannels.aliPay.status = "1";
                cashierResult.payChannels.aliPay.subTitle = "数亿用户都在用，安全可托付";
                cashierResult.payChannels.aliPay.title = "支付宝";
                cashierResult.payChannels.aliPay.iconUrl = "https://cdn.example/obj/dump-v2-public/2018/10/23/07b12bc95a20ab621eb8cfa462bf0851.png";
                cashierResult.payChannels.aliPay.needPwd = "0";


                cashierResult.payChannels.wxPay.mark = "";
                cashierResult.payChannels.wxPay.msg = "";
                cashierResult.payChannels.wxPay.status = "1";
                cashierResult.payChannels.wxPay.subTitle = "";
                cashierResult.payChannels.wxPay.title = "微信支付";
                cashierResult.payChannels.wxPay.iconUrl = "https://cdn.example/obj/dump-v2-public/2018/10/23/d365dc5d15a2716ecfd8eeb544765c9c.png";
                cashierResult.payChannels.wxPay.needPwd = "0";

                // Fixed ordering: a stored alipay or wx preference chooses which channel comes
                // first; any other value, or none, puts alipay first.
                String preSelectedPayment = WithdrawPrefs.getString2(KEY_PRE_SELECTED_PAYMENT);
                if (!TextUtils.isEmpty(preSelectedPayment)) {
                    if ("alipay".equals(preSelectedPayment)) {
                        cashierResult.payChannels.defaultPayChannel = "alipay";
                        cashierResult.payChannels.payChannels.add("alipay");
                        cashierResult.payChannels.payChannels.add("wx");

                    } else if ("wx".equals(preSelectedPayment)) {
                        cashierResult.payChannels.defaultPayChannel = "wx";
                        cashierResult.payChannels.payChannels.add("wx");
                        cashierResult.payChannels.payChannels.add("alipay");

                    } else {
                        cashierResult.payChannels.defaultPayChannel = "alipay";
                        cashierResult.payChannels.payChannels.add("alipay");
                        cashierResult.payChannels.payChannels.add("wx");

                    }
                }else{
                    cashierResult.payChannels.defaultPayChannel = "alipay";
                    cashierResult.payChannels.payChannels.add("alipay");
                    cashierResult.payChannels.payChannels.add("wx");
                }
                // The fixed count of 2 matches the two fixed channels added above.
                cashierResult.payChannels.showChannelNum = 2;
                e.printStackTrace();
            }
        } else {
            // Nothing is stored, so this branch applies the same fixed channel values, ordering
            // and count as the catch above.
            cashierResult.payChannels.aliPay.account = "";
            cashierResult.payChannels.aliPay.accountName = "";
            cashierResult.payChannels.aliPay.mark = "推荐";
            cashierResult.payChannels.aliPay.msg = "";
            cashierResult.payChannels.aliPay.status = "1";
            cashierResult.payChannels.aliPay.subTitle = "数亿用户都在用，安全可托付";
            cashierResult.payChannels.aliPay.title = "支付宝";
            cashierResult.payChannels.aliPay.iconUrl = "https://cdn.example/obj/dump-v2-public/2018/10/23/07b12bc95a20ab621eb8cfa462bf0851.png";
            cashierResult.payChannels.aliPay.needPwd = "0";


            cashierResult.payChannels.wxPay.mark = "";
            cashierResult.payChannels.wxPay.msg = "";
            cashierResult.payChannels.wxPay.status = "1";
            cashierResult.payChannels.wxPay.subTitle = "";
            cashierResult.payChannels.wxPay.title = "微信支付";
            cashierResult.payChannels.wxPay.iconUrl = "https://cdn.example/obj/dump-v2-public/2018/10/23/d365dc5d15a2716ecfd8eeb544765c9c.png";
            cashierResult.payChannels.wxPay.needPwd = "0";

            String preSelectedPayment = WithdrawPrefs.getString2(KEY_PRE_SELECTED_PAYMENT);
            if (!TextUtils.isEmpty(preSelectedPayment)) {
                if ("alipay".equals(preSelectedPayment)) {
                    cashierResult.payChannels.defaultPayChannel = "alipay";
                    cashierResult.payChannels.payChannels.add("alipay");
                    cashierResult.payChannels.payChannels.add("wx");

                } else if ("wx".equals(preSelectedPayment)) {
                    cashierResult.payChannels.defaultPayChannel = "wx";
                    cashierResult.payChannels.payChannels.add("wx");
                    cashierResult.payChannels.payChannels.add("alipay");

                } else {
                    cashierResult.payChannels.defaultPayChannel = "alipay";
                    cashierResult.payChannels.payChannels.add("alipay");
                    cashierResult.payChannels.payChannels.add("wx");

                }
            }else{
                cashierResult.payChannels.defaultPayChannel = "alipay";
                cashierResult.payChannels.payChannels.add("alipay");
                cashierResult.payChannels.payChannels.add("wx");
            }
            cashierResult.payChannels.showChannelNum = 2;
        }


        // Cashier display is restored independently of how the pay channel part above ended.
        if (!TextUtils.isEmpty(cashdeskShowConf)) {
            try {
                JSONObject cashdesk_show_conf = new JSONObject(cashdeskShowConf);
                cashierResult.cashierInfo.confirmBtnDesc = cashdesk_show_conf.optString("confirm_btn_desc");
                cashierResult.cashierInfo.showLeftTime = cashdesk_show_conf.optBoolean("whether_show_left_time");
                cashierResult.cashierInfo.leftTime = cashdesk_show_conf.optLong("left_time");
                cashierResult.cashierInfo.showStyle = cashdesk_show_conf.optInt("show_style");

                String themeStr = cashdesk_show_conf.optString("theme");
                // An empty theme returns at once. The theme fields stay at their initial values
                // rather than the fixed theme below, and only theme parsing is skipped, since
                // nothing else follows.
                if (TextUtils.isEmpty(themeStr)) {
                    return cashierResult;
                }

                // Theme text that is not valid JSON is handled by the inner catch and also leaves
                // the theme at initial values. The outer catch, with its fixed values, only
                // handles a stored conf that is not valid JSON.
                try {
                    JSONObject theme = new JSONObject(themeStr);
                    cashierResult.cashierInfo.theme.buttonColor = theme.optString("button_color");
                    cashierResult.cashierInfo.theme.fontColor = theme.optString("font_color");
                    cashierResult.cashierInfo.theme.buttonShape = theme.optString("button_shape");
                    cashierResult.cashierInfo.theme.amountColor = theme.optString("amount_color");
                    cashierResult.cashierInfo.theme.payTypeMsgColor = theme.optString("pay_type_msg_color");
                    cashierResult.cashierInfo.theme.payTypeMarkStyle = theme.optString("pay_type_mark_style");
                    cashierResult.cashierInfo.theme.payTypeMarkColor = theme.optString("pay_type_mark_color");
                    cashierResult.cashierInfo.theme.payTypeMarkShape = theme.optString("pay_type_mark_shape");
                    cashierResult.cashierInfo.theme.tradeNameColor = theme.optString("trade_name_color");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                // Applies the same fixed display values as the empty-entry branch below and the
                // missing-section branch of applyCashdeskResponse: showStyle 3, leftTime 0 and a
                // fixed theme.
                cashierResult.cashierInfo.confirmBtnDesc = "";
                cashierResult.cashierInfo.showLeftTime = false;
                cashierResult.cashierInfo.leftTime = 0;
                cashierResult.cashierInfo.showStyle = 3;
                cashierResult.cashierInfo.theme.buttonColor = "#fe2c55";
                cashierResult.cashierInfo.theme.fontColor = "#ffffff";
                cashierResult.cashierInfo.theme.buttonShape = "2";
                cashierResult.cashierInfo.theme.amountColor = "#ff2200";
                cashierResult.cashierInfo.theme.payTypeMsgColor = "#80161823";
                cashierResult.cashierInfo.theme.payTypeMarkStyle = "2";
                cashierResult.cashierInfo.theme.payTypeMarkColor = "#fe2c55";
                cashierResult.cashierInfo.theme.payTypeMarkShape = "4";
                cashierResult.cashierInfo.theme.tradeNameColor = "#b0b0b0";
                e.printStackTrace();
            }

        } else {
            cashierResult.cashierInfo.confirmBtnDesc = "";
            cashierResult.cashierInfo.showLeftTime = false;
            cashierResult.cashierInfo.leftTime = 0;
            cashierResult.cashierInfo.showStyle = 3;
            cashierResult.cashierInfo.theme.buttonColor = "#fe2c55";
            cashierResult.cashierInfo.theme.fontColor = "#ffffff";
            cashierResult.cashierInfo.theme.buttonShape = "2";
            cashierResult.cashierInfo.theme.amountColor = "#ff2200";
            cashierResult.cashierInfo.theme.payTypeMsgColor = "#80161823";
            cashierResult.cashierInfo.theme.payTypeMarkStyle = "2";
            cashierResult.cashierInfo.theme.payTypeMarkColor = "#fe2c55";
            cashierResult.cashierInfo.theme.payTypeMarkShape = "4";
            cashierResult.cashierInfo.theme.tradeNameColor = "#b0b0b0";
        }

        return cashierResult;
    }

    /**
     * Builds a CashierResult from a cashdesk response and merges it into
     * CashierManager.cashDeskInfo when that object exists; response must be non-null. appId and
     * merchantId are stored on bankCardInfo as given. The return value is the shared cashDeskInfo
     * when present and the new result otherwise, so callers may receive an object that other code
     * also holds.
     */
    public static CashierResult applyCashdeskResponse(JSONObject response, String appId, String merchantId){

        CashierResult cashierResult = new CashierResult();

        cashierResult.code = response.optString("code");
        cashierResult.msg = response.optString("msg");

        JSONObject paytype_info = response.optJSONObject("paytype_info");
        JSONObject cashdesk_show_conf = response.optJSONObject("cashdesk_show_conf");

        if (paytype_info != null) {
            JSONObject ali_pay = paytype_info.optJSONObject("ali_pay");
            JSONObject wx_pay = paytype_info.optJSONObject("wx_pay");
            if (ali_pay != null) {
                cashierResult.payChannels.aliPay.account = ali_pay.optString("account");
                cashierResult.payChannels.aliPay.accountName = ali_pay.optString("account_name");
                cashierResult.payChannels.aliPay.mark = ali_pay.optString("mark");
                cashierResult.payChannels.aliPay.msg = ali_pay.optString("msg");
                cashierResult.payChannels.aliPay.status = ali_pay.optString("status");
                cashierResult.payChannels.aliPay.subTitle = ali_pay.optString("sub_title");
                cashierResult.payChannels.aliPay.title = ali_pay.optString("title");
                cashierResult.payChannels.aliPay.iconUrl = ali_pay.optString("icon_url");
                cashierResult.payChannels.aliPay.needPwd = ali_pay.optString("need_pwd");
            }

            if (wx_pay != null) {
                cashierResult.payChannels.wxPay.mark = wx_pay.optString("mark");
                cashierResult.payChannels.wxPay.msg = wx_pay.optString("msg");
                cashierResult.payChannels.wxPay.status = wx_pay.optString("status");
                cashierResult.payChannels.wxPay.subTitle = wx_pay.optString("sub_title");
                cashierResult.payChannels.wxPay.title = wx_pay.optString("title");
                cashierResult.payChannels.wxPay.iconUrl = wx_pay.optString("icon_url");
                cashierResult.payChannels.wxPay.needPwd = wx_pay.optString("need_pwd");

            }

            // Applies the same four-name filter as loadLocalPayConfig, written as a switch.
            // optString never returns null, so the string switch gets a value for each index, and
            // an unknown name matches no case and is dropped.
            cashierResult.payChannels.defaultPayChannel = paytype_info.optString("default_pay_channel");
            JSONArray payChannels = paytype_info.optJSONArray("pay_channels");
            if (payChannels != null) {
                for (int i = 0; i < payChannels.length(); i++) {
                    String channel = payChannels.optString(i);
                    switch (channel) {
                        case "wx":
                            cashierResult.payChannels.payChannels.add("wx");
                            break;
                        case "alipay":
                            cashierResult.payChannels.payChannels.add("alipay");
                            break;
                        case "balance":
                            cashierResult.payChannels.payChannels.add("balance");
                            break;
                        case "quickpay":
                            cashierResult.payChannels.payChannels.add("quickpay");
                            break;
                    }
                }
            }
            cashierResult.payChannels.showChannelNum = paytype_info.optInt("show_channel_num");
        }

        if (cashdesk_show_conf != null) {
            cashierResult.cashierInfo.confirmBtnDesc = cashdesk_show_conf.optString("confirm_btn_desc");
            cashierResult.cashierInfo.showLeftTime = cashdesk_show_conf.optBoolean("whether_show_left_time");
            cashierResult.cashierInfo.leftTime = cashdesk_show_conf.optLong("left_time");
            cashierResult.cashierInfo.showStyle = cashdesk_show_conf.optInt("show_style");

            String themeStr = cashdesk_show_conf.optString("theme");
            if (!TextUtils.isEmpty(themeStr)) {
                try {
                    JSONObject theme = new JSONObject(themeStr);
                    cashierResult.cashierInfo.theme.buttonColor = theme.optString("button_color");
                    cashierResult.cashierInfo.theme.fontColor = theme.optString("font_color");
                    cashierResult.cashierInfo.theme.buttonShape = theme.optString("button_shape");
                    cashierResult.cashierInfo.theme.amountColor = theme.optString("amount_color");
                    cashierResult.cashierInfo.theme.payTypeMsgColor = theme.optString("pay_type_msg_color");
                    cashierResult.cashierInfo.theme.payTypeMarkStyle = theme.optString("pay_type_mark_style");
                    cashierResult.cashierInfo.theme.payTypeMarkColor = theme.optString("pay_type_mark_color");
                    cashierResult.cashierInfo.theme.payTypeMarkShape = theme.optString("pay_type_mark_shape");
                    cashierResult.cashierInfo.theme.tradeNameColor = theme.optString("trade_name_color");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else {
            // A missing cashdesk_show_conf applies the fixed display values here, whereas
            // parsePayTypeInfo leaves cashierInfo untouched in the same case.
            cashierResult.cashierInfo.confirmBtnDesc = "";
            cashierResult.cashierInfo.showLeftTime = false;
            cashierResult.cashierInfo.leftTime = 0;
            cashierResult.cashierInfo.showStyle = 3;
            cashierResult.cashierInfo.theme.buttonColor = "#fe2c55";
            cashierResult.cashierInfo.theme.fontColor = "#ffffff";
            cashierResult.cashierInfo.theme.buttonShape = "2";
            cashierResult.cashierInfo.theme.amountColor = "#ff2200";
            cashierResult.cashierInfo.theme.payTypeMsgColor = "#80161823";
            cashierResult.cashierInfo.theme.payTypeMarkStyle = "2";
            cashierResult.cashierInfo.theme.payTypeMarkColor = "#fe2c55";
            cashierResult.cashierInfo.theme.payTypeMarkShape = "4";
            cashierResult.cashierInfo.theme.tradeNameColor = "#b0b0b0";
        }

        // Trade amount and name are not part of this response. They are taken from the held
        // riskInfo when there is one and keep their initial values otherwise.
        if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.riskInfo != null) {
            cashierResult.riskInfo.tradeAmount = CashierManager.cashDeskInfo.riskInfo.tradeAmount;
            cashierResult.riskInfo.tradeName = CashierManager.cashDeskInfo.riskInfo.tradeName;
        }

        // Stored as passed, with no check for null or empty values.
        cashierResult.bankCardInfo.appId = appId;
        cashierResult.bankCardInfo.merchant_id = merchantId;


        // Merges into the held state. payChannels and cashierInfo are replaced by reference with
        // the new objects, so later changes through either reference are seen by both. code, msg,
        // the trade fields and the app fields are copied one by one into existing holders.
        if (CashierManager.cashDeskInfo != null) {
            CashierManager.cashDeskInfo.code = cashierResult.code;
            CashierManager.cashDeskInfo.msg = cashierResult.msg;
            CashierManager.cashDeskInfo.payChannels = cashierResult.payChannels;
            CashierManager.cashDeskInfo.cashierInfo = cashierResult.cashierInfo;
            CashierManager.cashDeskInfo.riskInfo.tradeAmount = cashierResult.riskInfo.tradeAmount;
            CashierManager.cashDeskInfo.riskInfo.tradeName = cashierResult.riskInfo.tradeName;
            CashierManager.cashDeskInfo.bankCardInfo.appId = cashierResult.bankCardInfo.appId;
            CashierManager.cashDeskInfo.bankCardInfo.merchant_id = cashierResult.bankCardInfo.merchant_id;
            // Returns the held object itself. Fields of cashDeskInfo not touched above, such as
            // processInfo or securityInfo, keep their earlier values.
            return CashierManager.cashDeskInfo;
        } else {
            return cashierResult;
        }

    }

    /**
     * Parses the same paytype_info and cashdesk_show_conf sections as applyCashdeskResponse, but
     * touches no CashierManager state and applies no fixed values. A missing section leaves its
     * part of the result at initial values. response must be non-null.
     */
    public static CashierResult parsePayTypeInfo(JSONObject response) {

        CashierResult cashierResult = new CashierResult();


        cashierResult.code = response.optString("code");
        cashierResult.msg = response.optString("msg");

        JSONObject paytype_info = response.optJSONObject("paytype_info");
        JSONObject cashdesk_show_conf = response.optJSONObject("cashdesk_show_conf");

        if (paytype_info != null) {
            JSONObject ali_pay = paytype_info.optJSONObject("ali_pay");
            JSONObject wx_pay = paytype_info.optJSONObject("wx_pay");
            if (ali_pay != null) {
                cashierResult.payChannels.aliPay.account = ali_pay.optString("account");
                cashierResult.payChannels.aliPay.accountName = ali_pay.optString("account_name");
                cashierResult.payChannels.aliPay.mark = ali_pay.optString("mark");
                cashierResult.payChannels.aliPay.msg = ali_pay.optString("msg");
                cashierResult.payChannels.aliPay.status = ali_pay.optString("status");
                cashierResult.payChannels.aliPay.subTitle = ali_pay.optString("sub_title");
                cashierResult.payChannels.aliPay.title = ali_pay.optString("title");
                cashierResult.payChannels.aliPay.iconUrl = ali_pay.optString("icon_url");
                cashierResult.payChannels.aliPay.needPwd = ali_pay.optString("need_pwd");
            }

            if (wx_pay != null) {
                cashierResult.payChannels.wxPay.mark = wx_pay.optString("mark");
                cashierResult.payChannels.wxPay.msg = wx_pay.optString("msg");
                cashierResult.payChannels.wxPay.status = wx_pay.optString("status");
                cashierResult.payChannels.wxPay.subTitle = wx_pay.optString("sub_title");
                cashierResult.payChannels.wxPay.title = wx_pay.optString("title");
                cashierResult.payChannels.wxPay.iconUrl = wx_pay.optString("icon_url");
                cashierResult.payChannels.wxPay.needPwd = wx_pay.optString("need_pwd");

            }

            cashierResult.payChannels.defaultPayChannel = paytype_info.optString("default_pay_channel");
            JSONArray payChannels = paytype_info.optJSONArray("pay_channels");
            if (payChannels != null) {
                for (int i = 0; i < payChannels.length(); i++) {
                    if ("wx".equals(payChannels.optString(i))) {
                        cashierResult.payChannels.payChannels.add("wx");
                    } else if ("alipay".equals(payChannels.optString(i))) {
                        cashierResult.payChannels.payChannels.add("alipay");
                    }else if("balance".equals(payChannels.optString(i))){
                        cashierResult.payChannels.payChannels.add("balance");
                    }else if("quickpay".equals(payChannels.optString(i))){
                        cashierResult.payChannels.payChannels.add("quickpay");
                    }
                }
            }
            cashierResult.payChannels.showChannelNum = paytype_info.optInt("show_channel_num");
        }

        // Without cashdesk_show_conf, cashierInfo keeps its initial values rather than the fixed
        // theme that applyCashdeskResponse applies.
        if (cashdesk_show_conf != null) {
            cashierResult.cashierInfo.confirmBtnDesc = cashdesk_show_conf.optString("confirm_btn_desc");
            cashierResult.cashierInfo.showLeftTime = cashdesk_show_conf.optBoolean("whether_show_left_time");
            cashierResult.cashierInfo.leftTime = cashdesk_show_conf.optLong("left_time");
            cashierResult.cashierInfo.showStyle = cashdesk_show_conf.optInt("show_style");

            String themeStr = cashdesk_show_conf.optString("theme");
            if (!TextUtils.isEmpty(themeStr)) {
                try {
                    JSONObject theme = new JSONObject(themeStr);
                    cashierResult.cashierInfo.theme.buttonColor = theme.optString("button_color");
                    cashierResult.cashierInfo.theme.fontColor = theme.optString("font_color");
                    cashierResult.cashierInfo.theme.buttonShape = theme.optString("button_shape");
                    cashierResult.cashierInfo.theme.amountColor = theme.optString("amount_color");
                    cashierResult.cashierInfo.theme.payTypeMsgColor = theme.optString("pay_type_msg_color");
                    cashierResult.cashierInfo.theme.payTypeMarkStyle = theme.optString("pay_type_mark_style");
                    cashierResult.cashierInfo.theme.payTypeMarkColor = theme.optString("pay_type_mark_color");
                    cashierResult.cashierInfo.theme.payTypeMarkShape = theme.optString("pay_type_mark_shape");
                    cashierResult.cashierInfo.theme.tradeNameColor = theme.optString("trade_name_color");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return cashierResult;
    }


    /**
     * Unlike the other parsers, this accepts a null response and returns null for it, so callers
     * must check for null. code and msg are read even when button_info is missing, in which case
     * data keeps its initial values.
     */
    public static ButtonResponse parseButtonResponse(JSONObject response) {
        if(response == null) {
            return null;
        }
        ButtonResponse buttonResponse = new ButtonResponse();
        buttonResponse.code = response.optString("code");
        buttonResponse.msg = response.optString("msg");
        // Reads the same button_info keys as parsePayResult, parseConfirmResponse and
        // parseSmsResponse, here writing into data; action and the left and right actions are
        // ints, 0 when missing.
        JSONObject data = response.optJSONObject("button_info");
        if(data != null) {
            buttonResponse.data.pageDesc = data.optString("page_desc");
            buttonResponse.data.buttonDesc = data.optString("button_desc");
            buttonResponse.data.buttonType = data.optString("button_type");
            buttonResponse.data.action = data.optInt("action");
            buttonResponse.data.leftButtonDesc = data.optString("left_button_desc");
            buttonResponse.data.leftButtonAction = data.optInt("left_button_action");
            buttonResponse.data.rightButtonDesc = data.optString("right_button_desc");
            buttonResponse.data.rightButtonAction = data.optInt("right_button_action");
            //按钮展示状态
            buttonResponse.data.buttonStatus = data.optString("button_status");
            //找回密码url
            buttonResponse.data.findPwdUrl = data.optString("find_pwd_url");
        }
        return buttonResponse;
    }

}
