// Stand-in for the maker's retrofit library: the request an interceptor sees.
package com.bytedance.retrofit2.client;

import java.util.List;

public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final okhttp3.RequestBody body;

    public Request(String method, String url, List<Header> headers, okhttp3.RequestBody body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String getMethod() { return method; }

    public String getUrl() { return url; }

    public List<Header> getHeaders() { return headers; }

    public okhttp3.RequestBody getBody() { return body; }
}
