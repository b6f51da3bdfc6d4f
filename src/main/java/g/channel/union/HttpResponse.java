/*
 * Immutable snapshot of an HTTP reply: URL, status, headers and body, plus one settable extra-info
 * slot. The header list is copied into an unmodifiable list, so later edits to the caller's list
 * are not seen here, and the list from getHeaders cannot be modified.
 */
package g.channel.union;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HttpResponse {

    private final String url;
    private final int status;
    private final List<HttpHeader> headers;
    private final String body;
    private Object extraInfo;

    public HttpResponse(String url, int status, List<HttpHeader> headers, String body) {
        this.url = url;
        this.status = status;
        // The ArrayList copy throws NullPointerException for a null list, so headers must be
        // non-null, though the list may be empty.
        this.headers = Collections.unmodifiableList(new ArrayList<HttpHeader>(headers));
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    /**
     * Returns every matching header in list order, matching names without regard to case. It
     * returns null, not an empty list, when name is null or nothing matches, so callers must check
     * for null.
     */
    public List<HttpHeader> headers(String name) {
        List<HttpHeader> result = null;
        if (name != null && headers != null) {
            for (HttpHeader header : headers) {
                if (name.equalsIgnoreCase(header.getName())) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(header);
                }
            }
        }
        return result;
    }

    public String getBody() {
        return body;
    }

    /**
     * Only 2xx counts as success: 200 and 299 pass, while 199, 304 and 404 do not.
     */
    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }
}
