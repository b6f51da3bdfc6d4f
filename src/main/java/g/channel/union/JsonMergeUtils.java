package g.channel.union;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description JSON合并工具类
 */
public class JsonMergeUtils {

    /**
     * 合并两个 JSON 对象
     *
     * @param paramA 第一个 JSON 对象
     * @param paramB 第二个 JSON 对象
     * @return 一个新的 JSON 对象，包含合并后的数据
     */
    public static JSONObject mergeJson(JSONObject paramA, JSONObject paramB) {
        JSONObject result = new JSONObject();
        try {
            JSONObject[] paramArray = new JSONObject[]{paramA, paramB};
            // Order matters: paramB is copied after paramA, so on a shared key paramB's value
            // wins.
            for (JSONObject json : paramArray) {
                // A null argument is skipped; two nulls yield an empty object.
                if (json != null) {
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        result.put(key, json.get(key));
                    }
                }
            }

        } catch (JSONException e) {
            // On a JSONException the partly merged result is still returned.
            FileLog.logThrowable(e);
        }
        return result;
    }
}
