package g.channel.union;

import org.json.JSONObject;

/**
 * A one-click login callback that adds its own values to every event the request logs.
 */
public interface ExtraInfoProvider {
    JSONObject getExtraInfo();
}
