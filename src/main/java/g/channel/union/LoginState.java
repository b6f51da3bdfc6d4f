/*
 * Keeps process-wide login state in static fields (an in-progress flag and the last login type)
 * and reads or clears a persisted visitor flag that gates the visitor-upgrade popup.
 * onUserInfoResponse closes a login attempt. It clears the in-progress flag, records the user in
 * LoginManager and app logging, and broadcasts a LoginStatusEvent on the default EventBus. That
 * event carries whatever login type is stored when the response arrives, so setLoginType has to
 * run before the response is handled.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录状态内部管理类.
 */
public class LoginState {
    // 是否正在登录中
    private static boolean loginInProgress = false;
    /**
     * 最近一次登录类型
     */
    private static int loginType = 1;

    public static boolean getLoginInProgress() {
        return loginInProgress;
    }

    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int loginType) {
        LoginState.loginType = loginType;
    }

    /**
     * 访客是否再次登录. 默认true.
     * @param context
     * @return 是否再次登录
     */
    public static boolean isVisitorNotFirstLogin(Context context) {
        // A missing preference reads as true, so the popup stays suppressed until
        // clearVisitorNotFirstLogin writes false.
        return SpUtil.getSharedPreferences("visitor_not_first_login", context, true);
    }

    /**
     * 清除访客非首次登录
     * @param context
     */
    public static void clearVisitorNotFirstLogin(Context context) {
        SpUtil.setSharedPreferences("visitor_not_first_login", false, context);
    }

    /**
     * 展示访客转正弹窗
     * @param context
     * @param scene
     * @param forceNotClose
     */
    public static void showVisitorUpgrade(Context context, int scene, boolean forceNotClose) {
        // A null context makes this a no-op.
        if (context == null)
            return;

        // 访客再次登录 不弹窗
        if (!isVisitorNotFirstLogin(context)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_visitor_upgrade", true);
            bundle.putInt("visitor_upgrade_scene", scene);
            bundle.putBoolean("force_not_close", forceNotClose);
            // The bundle keys tell LoginPopupLauncher to open the upgrade flow for the given
            // scene, optionally without a close option.
            LoginPopupLauncher.show(context, bundle, 0);
        }
    }

    public static void onUserInfoResponse(UserInfoResponse userInfoResponse) {
        // The flag is cleared before the null check, so even a null or empty response ends the
        // in-progress state.
        LoginState.setLoginInProgress(false);
        if (userInfoResponse == null || userInfoResponse.data == null)
            return;

        UserInfoData userInfoData = userInfoResponse.data;
        // The user type is converted to an auth type and passed to app logging as a string.
        com.ralrino.AppLogHelper.setUserInfo(userInfoData.userId, String.valueOf(AuthTypeMapper.toAuthType(userInfoData.userType)));
        LoginManager.getInstance().setCurrentUser(LoginManager.getInstance().toTTUserInfo(userInfoData));
        //返回操作结果与当前用户信息
        TTUserInfoResult ttUserInfoResult = new TTUserInfoResult();
        ttUserInfoResult.data = LoginManager.getInstance().getCurrentUser();
        ttUserInfoResult.code = userInfoResponse.code;
        ttUserInfoResult.message = userInfoResponse.message;
        // The event pairs the result (current user, code, message) with the stored login type.
        LoginStatusEvent loginStatusEvent = new LoginStatusEvent(ttUserInfoResult, getLoginType());
        EventBus.getDefault().post(loginStatusEvent);
    }
}
