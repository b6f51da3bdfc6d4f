// Stand-in for the host's API: result callback of a pay call.
package com.bytedance.ugame.rocketapi.pay;

public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(T exception);
}
