/*
 * Parses an agreement response on top of BaseResponse2, taking a card-type flag, a map of URL
 * parameters, per-bank agreement lists and security info from the nested response object. parse
 * runs the four parsers in turn, and only when a nested response exists. getDefaultAgreements and
 * hasAgreement then read the parsed fields.
 */
package g.channel.union;

import android.text.TextUtils;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.paymanager.bindcard.data.TTCJPayBankUserAgreementBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgreementResponse extends BaseResponse2 {
    public SecurityInfo agreementInfo;
    /**
     * Transient fields are left out of Java serialization; urlParamsJson and urlParamsMap keep the
     * URL parameters in serializable form.
     */
    public transient List<TTCJPayBankUserAgreementBean> bankAgreements;
    public String urlParamsJson;
    public transient JSONObject urlParams;
    public HashMap<String, String> urlParamsMap;
    public String allowTransCardType;

    public AgreementResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (response != null) {
            parseCardType();
            parseUrlParams();
            parseBankAgreements();
            parseAgreement();
        }
    }

    private void parseCardType() {
        // Defaults to "1" when the key is absent.
        allowTransCardType = response.optString("allow_trans_card_type", "1");
    }

    private void parseUrlParams() {
        urlParams = response.optJSONObject("ul_url_params");
        // When ul_url_params is missing, urlParamsJson and urlParamsMap stay null.
        if (urlParams != null) {
            urlParamsJson = urlParams.toString();
            Iterator<String> keys = urlParams.keys();

            urlParamsMap = new HashMap<>();

            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is stored through optString, so nested objects and numbers are kept
                // as their string form.
                urlParamsMap.put(key, urlParams.optString(key));
            }
        }
    }

    private void parseBankAgreements() {
        // Always set to a list, empty when bank_user_agreements is missing, so later reads after a
        // parse find a non-null list.
        bankAgreements = new ArrayList<>();

        JSONArray array = response.optJSONArray("bank_user_agreements");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                TTCJPayBankUserAgreementBean bean = new TTCJPayBankUserAgreementBean(jsonObject);
                bankAgreements.add(bean);
            }
        }
    }

    private void parseAgreement() {
        CashierResult result = AggregatePayParser.parseAggregateResponse(response);
        if (result != null) {
            agreementInfo = result.securityInfo;
        }
    }

    /**
     * Returns the agreements of the first bank entry whose frontBankCode is "default", or a new
     * empty list when no entry matches.
     */
    public List<TTCJPayUserAgreement> getDefaultAgreements() {
        if (bankAgreements != null) {
            for (TTCJPayBankUserAgreementBean item : bankAgreements) {
                if (TextUtils.equals(item.frontBankCode, "default")) {
                    return item.agreements;
                }
            }
        }

        return new ArrayList<>();
    }

    /**
     * True only when the parsed security info exists and carries pass parameters.
     */
    public boolean hasAgreement() {
        return agreementInfo != null && agreementInfo.passParams != null;
    }
}
