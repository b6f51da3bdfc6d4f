// Stand-in for the maker's sign-in SDK: the keys it reports events with and who hears them.
package g.channel.union;

public class EventConfig {
    String[] clientKeys;
    String[] shareKeys;
    String[] appKeys;
    EventCallback eventCallback;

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
}
