/*
 * Turns the config JSON into an AgreementBundle using only the opt getters, so absent keys never
 * throw. A missing number becomes 0, a missing string "", and a missing array leaves its list
 * empty. Channel entries that are not objects are skipped. Every other entry becomes one
 * OfflineChannelBean, in the array's order. String lists are filled by addStrings, which appends
 * each element's string form to the existing list.
 */
package g.channel.union;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the web-offline config: "status" (1 turns offline pages on), "disabled_versions" (SDK
 * versions it stays off for) and "channels", each with its package and url rules.
 */
public class OfflineConfigParser {
    public static AgreementBundle parse(JSONObject json) {
        AgreementBundle bundle = new AgreementBundle();
        // When "status" is absent, optInt gives 0, so offline pages stay off.
        bundle.status = json.optInt("status");
        addStrings(json.optJSONArray("disabled_versions"), bundle.disabledVersions);
        JSONArray channels = json.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject item = channels.optJSONObject(i);
            if (item == null) {
                continue;
            }
            OfflineChannelBean bean = new OfflineChannelBean();
            bean.channel = item.optString("channel");
            bean.url = item.optString("url");
            bean.version = item.optString("version");
            addStrings(item.optJSONArray("hosts"), bean.hosts);
            addStrings(item.optJSONArray("ajax_paths"), bean.ajaxPaths);
            bean.staticPath = item.optString("static_path");
            bean.htmlPath = item.optString("html_path");
            bean.htmlFile = item.optString("html_file");
            bundle.channels.add(bean);
        }
        return bundle;
    }

    /**
     * Appends to the given list rather than replacing it, so the bean's and bundle's preset lists
     * receive the values.
     */
    private static void addStrings(JSONArray array, java.util.List<String> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.optString(i));
        }
    }
}
