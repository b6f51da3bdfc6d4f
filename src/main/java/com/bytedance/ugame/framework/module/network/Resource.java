/*
 * Immutable holder of a status, optional data and an optional message. The three factories fix the
 * status, and only error sets a message.
 */
package com.bytedance.ugame.framework.module.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A value with its loading status, as repositories hand it to the UI.
 */
public class Resource<T> {
    public enum Status { SUCCESS, ERROR, LOADING }

    @NonNull
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    public Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * Data can be passed with the error, for instance earlier data to keep showing while the
     * failure is reported.
     */
    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    /**
     * Data can be passed while loading, for instance earlier data to show until the new value
     * arrives.
     */
    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }
}
