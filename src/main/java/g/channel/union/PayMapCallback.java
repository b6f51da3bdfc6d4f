/*
 * Declares a callback that receives a result as string key-value pairs.
 */
package g.channel.union;

import java.util.Map;

public interface PayMapCallback {

    void onResult(Map<String, String> resultMap);
}
