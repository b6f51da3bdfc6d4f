package g.channel.union;

import cn.com.chinatelecom.account.api.ResultListener;

/**
 * The one-click login config: the carriers' app id and key pairs (client keys: mobile, share
 * keys: unicom, app keys: telecom) and who hears the login events. A carrier without a full pair
 * has no config.
 */
public class EventConfig {
    private String[] clientKeys;
    private String[] shareKeys;
    private String[] appKeys;
    private EventCallback eventCallback;

    public EventConfig setClientKeys(String... keys) {
        clientKeys = keys;
        return this;
    }

    public EventConfig setShareKeys(String... keys) {
        shareKeys = keys;
        return this;
    }

    public EventConfig setAppKeys(String... keys) {
        appKeys = keys;
        return this;
    }

    public EventConfig setEventCallback(EventCallback callback) {
        eventCallback = callback;
        return this;
    }

    private static boolean complete(String[] keys) {
        return keys != null && keys.length == 2 && keys[0] != null && !keys[0].isEmpty() && keys[1] != null && !keys[1].isEmpty();
    }

    public MobileConfig getMobileConfig() {
        return complete(clientKeys) ? new MobileConfig(clientKeys[0], clientKeys[1]) : null;
    }

    public TelecomConfig getTelecomConfig() {
        return complete(appKeys) ? new TelecomConfig(appKeys[0], appKeys[1]) : null;
    }

    public UnicomConfig getUnicomConfig() {
        return complete(shareKeys) ? new UnicomConfig(shareKeys[0], shareKeys[1]) : null;
    }

    public EventCallback getEventReporter() {
        return eventCallback;
    }

    public static class MobileConfig {
        public final String appId;
        public final String appKey;

        MobileConfig(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }
    }

    public static class UnicomConfig extends MobileConfig {
        UnicomConfig(String appId, String appKey) {
            super(appId, appKey);
        }
    }

    /** The telecom SDK's init result goes to a listener only when one is set; none is by default. */
    public static class TelecomConfig extends MobileConfig {
        private ResultListener listener;

        TelecomConfig(String appId, String appKey) {
            super(appId, appKey);
        }

        public boolean shouldInitTelecomSdk() {
            return listener != null;
        }

        public ResultListener getListener() {
            return listener;
        }
    }
}
