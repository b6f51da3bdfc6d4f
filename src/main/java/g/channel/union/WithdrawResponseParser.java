/*
 * Turns raw JSON replies into typed objects for the withdrawal pages. parseButtonResponse copies
 * code, msg and the optional button_info block into a ButtonResponse. parseWithdrawQuery builds a
 * WithdrawQueryResponse, reads its fields from the response object that BaseResponse2 exposes, and
 * appends result-page discount banners to discountInfo. Both methods return null for null input
 * and otherwise fill fields with opt* getters, so a missing key gives an empty string or 0 and
 * does not throw.
 */
package g.channel.union;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawResponseParser {

    //按钮信息
    public static ButtonResponse parseButtonResponse(JSONObject rawJsonObject) {
        // A null input gives null, so callers must check the result before using it.
        if (rawJsonObject == null) {
            return null;
        }
        ButtonResponse response = new ButtonResponse();
        // optString turns a missing code or msg into an empty string, not null.
        response.code = rawJsonObject.optString("code");
        response.msg = rawJsonObject.optString("msg");

        // Without button_info, the data object keeps whatever ButtonResponse set up.
        JSONObject jsonObject = rawJsonObject.optJSONObject("button_info");
        if (jsonObject != null) {
            response.data.pageDesc = jsonObject.optString("page_desc");
            response.data.buttonDesc = jsonObject.optString("button_desc");
            response.data.buttonType = jsonObject.optString("button_type");
            // The action fields are read with optInt, so a missing or non-numeric value becomes 0.
            response.data.action = jsonObject.optInt("action");

            response.data.leftButtonDesc = jsonObject.optString("left_button_desc");
            response.data.leftButtonAction = jsonObject.optInt("left_button_action");

            response.data.rightButtonDesc = jsonObject.optString("right_button_desc");
            response.data.rightButtonAction = jsonObject.optInt("right_button_action");

            response.data.buttonStatus = jsonObject.optString("button_status");
            response.data.findPwdUrl = jsonObject.optString("find_pwd_url");

        }

        return response;
    }

    //提现结果
    public static WithdrawQueryResponse parseWithdrawQuery(JSONObject rawJsonObject) {
        if (rawJsonObject == null) {
            return null;
        }
        WithdrawQueryResponse rv = new WithdrawQueryResponse(rawJsonObject);
        // The fields are filled only when the base class has left a non-null response object;
        // otherwise the object keeps its defaults, with an empty discountInfo.
        if (null != rv.response) {
            rv.tradeNo = rv.response.optString("trade_no");
            rv.merchant_id = rv.response.optString("merchant_id");
            rv.account = rv.response.optString("account");
            rv.accountMask = rv.response.optString("account_mask");
            rv.accountName = rv.response.optString("account_name");
            rv.bankName = rv.response.optString("bank_name");
            rv.amount = rv.response.optLong("amount");
            rv.tradeStatus = rv.response.optString("trade_status");
            rv.createTime = rv.response.optLong("create_time");
            rv.finishTime = rv.response.optLong("finish_time");
            rv.withDrawType = rv.response.optString("with_draw_type");
            rv.withDrawTypeIcon = rv.response.optString("with_draw_type_icon");
            rv.failMsg = rv.response.optString("fail_msg");
            JSONObject resultShowConf = rv.response.optJSONObject("result_page_show_conf");
            if (resultShowConf != null) {
                JSONArray bannerArray = resultShowConf.optJSONArray("discount_banner");
                // Banners are appended in array order to items, after any entries discountInfo
                // already holds.
                if (bannerArray != null && bannerArray.length() > 0) {
                    for (int i = 0; i < bannerArray.length(); i++) {
                        JSONObject entity = (JSONObject) bannerArray.optJSONObject(i);
                        // Each banner's keys are copied into a ConfigEntry as they stand: banner
                        // to name, url to url, goto_type to description, and stay_time, read as an
                        // int, to entryType.
                        DeskConfig.ConfigEntry configEntry = new DeskConfig.ConfigEntry();
                        configEntry.name = entity.optString("banner");
                        configEntry.url = entity.optString("url");
                        configEntry.description = entity.optString("goto_type");
                        configEntry.entryType = entity.optInt("stay_time");
                        rv.discountInfo.items.add(configEntry);
                    }
                }
            }
        }
        // A query response is returned whenever the input is non-null, even if no fields were
        // filled.
        return rv;
    }

}
