package g.channel.union;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Serializable{
    public String accountType;
    public String account;
    public String accountName;

    /**
     * Uses the same keys as PayAccount.toJson. Null fields are dropped, and the method returns
     * null if building fails.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_type", accountType);
            jsonObject.put("account", account);
            jsonObject.put("account_name", accountName);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
