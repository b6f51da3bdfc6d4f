package g.channel.union;

import org.json.JSONObject;

/**
 * The account SDK's settings: stored from a settings answer, read back per section.
 */
public interface AccountService {
    void storeSettingsFrom(JSONObject settings);

    String loadSettingsString();

    JSONObject getOneKeyLoginConfig();

    JSONObject getThirdPartyConfig();

    JSONObject getLoginInfoConfig();
}
