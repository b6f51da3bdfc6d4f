// Stand-in for the maker's retrofit library: a raw response and its converted body.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;

import java.util.List;

public final class SsResponse<T> {
    private final Response raw;
    private final T body;

    public SsResponse(Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public Response raw() { return raw; }

    public T body() { return body; }

    public int code() { return raw.getStatus(); }

    public boolean isSuccessful() { return raw.getStatus() >= 200 && raw.getStatus() < 300; }

    public List<Header> headers() { return raw.getHeaders(); }
}
