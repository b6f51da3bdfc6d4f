// Stand-in for the host's API: result callback of an account call.
package com.bytedance.ugame.rocketapi.account;

public interface IAccountCallback<T> {
    void onSuccess(T result);

    void onFailed(T exception);
}
