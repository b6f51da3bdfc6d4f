/*
 * Parses the lists of supported debit and credit banks from the nested response, each bank with
 * its single, daily and monthly limits. parse fills both lists through parseBanks, and hasBanks
 * and hasBankCode query them afterwards. The lists are created only when a nested response exists,
 * so both query methods guard against null.
 */
package g.channel.union;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListResponse extends BaseResponse2 {
    public ArrayList<Bank> debitBanks;
    public ArrayList<Bank> creditBanks;

    /**
     * Inner, non-static class, so each Bank holds a reference to its enclosing response; parse
     * leaves every field at its default when given null.
     */
    public class Bank implements Serializable {
        public String bankCode;
        public String bankName;
        public String bankAbbr;
        public String iconUrl;
        public String cnaps;
        public String displayName;
        public int cardType;
        /**
         * The limits are created up front, so they are never null even when the matching JSON
         * object is absent.
         */
        public Limit singleLimit = new Limit();
        public Limit dailyLimit = new Limit();
        public Limit monthlyLimit = new Limit();

        public void parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                bankCode = jsonObject.optString("bank_code");
                bankName = jsonObject.optString("bank_name");
                bankAbbr = jsonObject.optString("bank_abbr");
                iconUrl = jsonObject.optString("icon_url");
                cnaps = jsonObject.optString("cnaps");
                displayName = jsonObject.optString("display_name");
                cardType = jsonObject.optInt("card_type");
                singleLimit.parse(jsonObject.optJSONObject("single_limit"));
                dailyLimit.parse(jsonObject.optJSONObject("daily_limit"));
                monthlyLimit.parse(jsonObject.optJSONObject("monthly_limit"));
            }
        }
    }

    public class Limit implements Serializable {
        public String limit;
        /**
         * Boxed, so a limit that was never parsed reads as null; once parsed, a missing key gives
         * false.
         */
        public Boolean exclusive;

        public void parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                limit = jsonObject.optString("limit");
                exclusive = jsonObject.optBoolean("exclusive");
            }

        }
    }

    public BankListResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (response != null) {
            debitBanks = new ArrayList<>();
            creditBanks = new ArrayList<>();

            // These local names shadow the list fields, which is why the target lists are passed
            // with this.
            JSONArray debitBanks = response.optJSONArray("debit_banks");
            JSONArray creditBanks = response.optJSONArray("credit_banks");

            parseBanks(debitBanks, this.debitBanks);
            parseBanks(creditBanks, this.creditBanks);
        }
    }

    private void parseBanks(JSONArray banks, ArrayList<Bank> list) {
        if (banks != null) {
            for (int i = 0; i < banks.length(); i++) {
                // A Bank is added for every array slot, and slots that are not objects leave its
                // fields at their defaults.
                Bank bank = new Bank();
                bank.parse(banks.optJSONObject(i));
                list.add(bank);
            }
        }
    }

    /**
     * True only when both lists exist and each holds at least one bank; a single empty list is
     * enough to return false.
     */
    public boolean hasBanks() {
        return creditBanks != null && debitBanks != null &&
                !creditBanks.isEmpty() && !debitBanks.isEmpty();
    }

    /**
     * Searches the credit banks first, then the debit banks, and stops at the first equal code;
     * TextUtils.equals treats two nulls as equal.
     */
    public boolean hasBankCode(String code) {
        if (creditBanks != null) {
            for (Bank bank : creditBanks) {
                if (TextUtils.equals(bank.bankCode, code)) {
                    return true;
                }
            }
        }

        if (debitBanks != null) {
            for (Bank bank : debitBanks) {
                if (TextUtils.equals(bank.bankCode, code)) {
                    return true;
                }
            }
        }

        return false;
    }
}
