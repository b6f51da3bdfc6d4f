package com.bytedance.ugame.framework.module.callback;

import android.support.annotation.Nullable;

/**
 * The result of an asynchronous SDK call: onSuccess or onFailed, each with the result object.
 */
public interface ICallback<T> {
    void onSuccess(@Nullable T result);

    void onFailed(@Nullable T result);
}
