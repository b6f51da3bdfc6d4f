/*
 * Enum of external login platforms, each bound to an icon resource, a display name and the
 * LoginChannel used to sign in. login passes the view's activity and the platform's channel to
 * LoginPlatformHandler. The nested interfaces carry login and bind results back to the caller.
 */
package g.channel.union;

import android.app.Activity;
import android.view.View;

import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

public enum LoginPlatform {

    Tiktok(R.drawable.icon_dy, "Tiktok", LoginChannel.Aweme),
    Facebook(R.drawable.icon_tt, "Facebook", LoginChannel.Toutiao);

    public LoginChannel getChannel() {
        return channel;
    }

    public interface LoginCallback {
        void onSuccess(UserInfoResponse response);

        /**
         * Default no-op, so implementers must supply only onSuccess and the two-argument onFailed.
         */
        default void onError(int platform, String profileKey, long userId) {
        }

        void onFailed(int platform, String profileKey);

        /**
         * Also a default no-op; the overload with a duration is optional to implement.
         */
        default void onFailed(int platform, String profileKey, long duration) {
        }
    }

    public interface ExtendedLoginCallback extends LoginCallback {

    }

    public interface BindCallback {
        void onSuccess(String code);

        void onFailed(String code);
    }

    private int icon;
    private String name;
    private LoginChannel channel;

    LoginPlatform(int icon, String name, LoginChannel channel) {
        this.icon = icon;
        this.name = name;
        this.channel = channel;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void onPlatformClick(View v, int index) {

    }

    /**
     * The view's context is cast straight to Activity, so the view must sit in an activity
     * context, not a wrapped one.
     */
    public void login(View v, LoginCallback callback) {
        LoginPlatformHandler.getInstance().login((Activity) v.getContext(), getChannel(), callback);
    }

}
