/*
 * Holds the account type, number and holder name a pay method pays from, and turns them into a
 * JSON object with snake_case keys.
 */
package g.channel.union;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account a third-party pay method pays from.
 */
public class AccountInfo {
    public String accountType;
    public String account;
    public String accountName;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null field leaves its key out, because org.json drops a mapping put with a null
            // value.
            json.put("account_type", accountType);
            json.put("account", account);
            json.put("account_name", accountName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
