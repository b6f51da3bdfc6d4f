/*
 * Contract for saving cookies from an OkHttp response and loading the cookies to send to a URL.
 * NONE discards every save and always loads an empty list.
 */
package g.channel.union;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    CookieStore NONE = new CookieStore() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {}
        @Override
        public List<Cookie> loadForUrl(HttpUrl url) {
            return Collections.emptyList();
        }
    };

    void saveFromResponse(HttpUrl url, List<Cookie> cookies);

    List<Cookie> loadForUrl(HttpUrl url);
}
