/*
 * Serializable card-holder details that toJson writes under the snake_case keys card_no,
 * true_name, certificate_num and certificate_type.
 */
package g.channel.union;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardItem implements Serializable {

    public String cardNo;
    public String trueName;
    public String certificateNum;
    public String certificateType;


    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field makes put remove that key, so the object holds only the fields that are
            // set.
            jsonObject.put("card_no", cardNo);
            jsonObject.put("true_name", trueName);
            jsonObject.put("certificate_num", certificateNum);
            jsonObject.put("certificate_type", certificateType);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
