package com.bytedance.ugame.framework.module.network;

import android.support.annotation.Nullable;

import com.bytedance.retrofit2.SsResponse;

/**
 * The outcome of one request as LiveData delivers it: the HTTP status code and parsed body, or the error
 * message (status -1 when no response came).
 */
public class ApiResponse<T> {
    public final int httpStatusCode;
    @Nullable
    public final T body;
    @Nullable
    public final String errorMessage;

    public ApiResponse(Throwable error) {
        httpStatusCode = -1;
        body = null;
        errorMessage = error.getMessage() != null ? error.getMessage() : error.toString();
    }

    public ApiResponse(SsResponse<T> response) {
        httpStatusCode = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            errorMessage = null;
        } else {
            body = null;
            errorMessage = response.raw().getReason();
        }
    }

    public boolean isSuccessful() {
        return httpStatusCode >= 200 && httpStatusCode < 300;
    }
}
