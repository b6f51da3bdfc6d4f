/*
 * Builds a TTUserInfoResult from a code and message, wraps it in a LoginStatusEvent and posts it
 * on the default EventBus. The two login variants start with no current user and pass 4 to the
 * event. The two account variants start from LoginManager's current user and pass 5. Nothing is
 * stored between calls; each call builds and posts one event.
 */
package g.channel.union;

import android.support.annotation.Nullable;

import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;

import org.greenrobot.eventbus.EventBus;

public class LoginEventPoster {

    /**
     * Unlike postLoginEvent, this attaches a new TTUserInfo that carries only the age type.
     */
    public static void postLoginEventWithAge(int code, String message, int ageType) {
        TTUserInfoResult result = new TTUserInfoResult();
        result.message = message;
        result.code = code;
        result.data = new TTUserInfo();
        result.data.setAgeType(ageType);

        LoginStatusEvent event = new LoginStatusEvent(result, 4);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the code and message without attaching any TTUserInfo.
     */
    public static void postLoginEvent(int code, String message) {
        TTUserInfoResult result = new TTUserInfoResult();
        result.message = message;
        result.code = code;

        LoginStatusEvent event = new LoginStatusEvent(result, 4);
        EventBus.getDefault().post(event);
    }

    public static void postAccountEventWithAgeTips(int code, String message, int age, @Nullable String antiAddictionTips) {
        TTUserInfoResult result = new TTUserInfoResult();
        result.data = LoginManager.getInstance().getCurrentUser();
        result.message = message;
        result.code = code;
        // Falls back to an empty TTUserInfo when no user is current, so setAge below has an object
        // to work on; otherwise age and tips are set on whatever getCurrentUser returned.
        if (result.data == null) {
            result.data = new TTUserInfo();
        }
        result.data.setAge(age);
        result.data.setAnti_addiction_tips(antiAddictionTips);

        LoginStatusEvent event = new LoginStatusEvent(result, 5);
        EventBus.getDefault().post(event);
    }

    public static void postAccountEvent(int code, String message) {
        TTUserInfoResult result = new TTUserInfoResult();
        result.data = LoginManager.getInstance().getCurrentUser();
        result.message = message;
        result.code = code;
        if (result.data == null) {
            result.data = new TTUserInfo();
        }

        LoginStatusEvent event = new LoginStatusEvent(result, 5);
        EventBus.getDefault().post(event);
    }

}
