/*
 * Contract for a login channel: initialise once with a context, start login or account binding for
 * a LoginChannel with a callback, and take activity results through onActivityResult.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ChannelLoginApi {

    void init(Context context);

    // 启动登陆
    void login(Activity activity, LoginChannel channel, LoginPlatform.LoginCallback callback);

    // 启动账号绑定
    void bind(Activity activity, LoginChannel channel, LoginPlatform.BindCallback callback);

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
