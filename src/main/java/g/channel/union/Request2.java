/*
 * An immutable request made through its Builder. The builder starts with an empty HashMap.
 * params() swaps in the caller's own map, so later changes to that map show through in the built
 * request.
 */
package g.channel.union;

import java.util.HashMap;
import java.util.Map;

/**
 * One passport request: the URL and the form fields that are posted to it.
 */
public class Request2 {
    public final String url;
    public final Map<String, String> params;

    private Request2(Builder builder) {
        this.url = builder.url;
        // The fields are final, but the map is the builder's reference and is not copied.
        this.params = builder.params;
    }

    public String getParam(String key) {
        // Gives null for a field that was never set.
        return params.get(key);
    }

    public static class Builder {
        private String url;
        private Map<String, String> params = new HashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Request2 build() {
            return new Request2(this);
        }
    }
}
