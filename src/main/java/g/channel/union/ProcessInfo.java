/*
 * Serializable process record that toJson turns into a JSON object, which PayTypeRankRequest nests
 * under "process_info".
 */
package g.channel.union;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 过程信息
 */
public class ProcessInfo implements Serializable {

    public String processId;
    public long createTime;
    public String processDetail;

    /**
     * 转化为 Json
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The keys are put without null checks, so org.json drops a key whose string value is
            // null. createTime always appears, as 0 when unset, and processDetail is keyed
            // "process_info".
            jsonObject.put("process_id", this.processId);
            jsonObject.put("create_time", this.createTime);
            jsonObject.put("process_info", this.processDetail);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }
}
