/*
 * Process-wide singleton holding handles to pending login and refresh work so that onDestroy can
 * cancel both, plus the callback interfaces for authorization and login results.
 */
package g.channel.union;

import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.ralrino.ServiceRegistry;

public class LoginTaskManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LoginTaskManager instance;

    // 用于中止任务
    private Cancelable loginTask;
    private RequestCall refreshTask;

    public static LoginTaskManager getInstance() {
        if (instance == null) {
            synchronized (LoginTaskManager.class) {
                if (instance == null) {
                    instance = new LoginTaskManager();
                }
            }
        }
        return instance;
    }

    private LoginTaskManager() {
        // Looked up once at construction; onDestroy guards against a null result.
        loginTask = ServiceRegistry.getService(Cancelable.class);
    }

    public void onDestroy() {
        if (loginTask != null) {
            loginTask.cancel();
        }
        // refreshTask is cleared after cancelling so a second onDestroy skips it, while loginTask
        // is kept and cancelled again on each call.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    public void setLoginListener(LoginListener loginListener) {
    }

    public interface AuthCallback {
        /**
         * 验证成功时回调
         *
         * @param state    state
         * @param authCode authCode
         */
        void onAuthSuccess(String state, String authCode);

        /**
         * 鉴权失败时回调
         *
         * @param errorCode 错误码
         * @param message   错误信息
         */
        void onAuthError(int errorCode, String message, String state);
    }

    public interface LoginListener {
        /**
         * 登录成功时回调
         *
         * @param userInfo 用户信息
         */
        void onLoginSuccess(UserInfoData userInfo);

        void onLoginError(int errorCode, String message, String state);
    }
}
