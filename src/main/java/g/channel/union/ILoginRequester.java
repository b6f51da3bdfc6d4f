/*
 * Contract for sending a LoginRequest and receiving an ApiResponse2 through a callback.
 */
package g.channel.union;

import android.content.Context;

import com.bytedance.ugame.framework.module.callback.ICallback;

public interface ILoginRequester {
    void requestLogin(Context activity, LoginRequest request, ICallback<ApiResponse2> 回调);
}
