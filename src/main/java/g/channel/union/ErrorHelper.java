/*
 * Turns ErrorCodes2 values into toasts and yes/no classifications for the login flow. showError
 * prefers the caller's message; only when that is empty does it consult isHandledError and then
 * getErrorMessage, whose text comes from string resources through the application context held by
 * SdkCoreData or from two inline strings. isSessionExpired and isDeviceBlocked are plain code
 * tests. Every method is static and keeps no state, but the resource and toast paths need
 * SdkCoreData's application context to be set first.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

public class ErrorHelper {

    /**
     * Starts from an empty string, so the result is never null; any code without a case, including
     * the handled codes -1005, -1010 and -4001, yields "".
     */
    public static String getErrorMessage(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case ErrorCodes2.ERROR_M1402:
                msg += getStringById(R.string.gsdk_account_rebind_origin_phone_error);
                break;
            case ErrorCodes2.TOKEN_EXPIRED_ERROR:
            case ErrorCodes2.SESSION_EXPIRED_ERROR:
            case ErrorCodes2.TOKEN_NOTMATCH_ERROR:
                msg += "登录已过期，请重新登录";
                break;
            case ErrorCodes2.SERVER_ERROR:
                msg += getStringById(R.string.gsdk_account_server_error);
                break;
            case ErrorCodes2.ERROR_M1007:
                msg += getStringById(R.string.gsdk_account_login_status_has_bind);
                break;
            case ErrorCodes2.ERROR_M1008:
                msg += getStringById(R.string.gsdk_account_device_not_match);
                break;
            case ErrorCodes2.ERROR_M1201:
                msg += getStringById(R.string.gsdk_account_real_name_error);
                break;
            case ErrorCodes2.ERROR_M1403:
                msg += getStringById(R.string.gsdk_account_rebind_origin_phone_ticket_error);
                break;
            case ErrorCodes2.ERROR_M1404:
                msg += getStringById(R.string.gsdk_account_rebind_new_phone_ticket_error);
                break;
            case ErrorCodes2.ERROR_M1012:
                msg += getStringById(R.string.gsdk_account_multi_device_touchmax_error);
                break;
            case ErrorCodes2.ACCOUNT_AUTH_ERROR:
                msg += "账号授权失败，请稍后再进行尝试";
                break;
        }
        return msg;
    }

    /**
     * Example: showError(-1003, null) passes isHandledError and toasts the re-login text;
     * showError(-1005, "") passes too, but getErrorMessage gives "" so nothing shows; an unhandled
     * code such as 7 with an empty message shows nothing.
     */
    public static void showError(int errCode, String errMsg) {
        Context ctx = SdkCoreData.getInstance().getAppContext();
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showToast(ctx, errMsg);
        } else if (isHandledError(errCode)) {
            String msg = null;
            // For NO_MESSAGE_ERROR msg stays null, and TextUtils.isEmpty treats null as empty, so
            // the toast is skipped.
            if (errCode != ErrorCodes2.NO_MESSAGE_ERROR) {
                msg = getErrorMessage(errCode);
            }

            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(ctx, msg);
            }
        }
    }

    /**
     * Shows the same resource string that LoginResultHandler toasts for an ERROR-status login.
     */
    public static void showNetworkError() {
        ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), getStringById(R.string.gsdk_account_network_error));
    }

    private static String getStringById(int id) {
        return SdkCoreData.getInstance().getAppContext().getResources().getString(id);
    }

    public static boolean isSessionExpired(int errorCode) {
        switch (errorCode) {
            case ErrorCodes2.TOKEN_EXPIRED_ERROR:
            case ErrorCodes2.SESSION_EXPIRED_ERROR:
            case ErrorCodes2.TOKEN_NOTMATCH_ERROR:
                return true;
        }
        return false;
    }

    /**
     * Accepts every code that getErrorMessage maps, plus -1005, -1010 and -4001, which pass here
     * but produce no text.
     */
    public static boolean isHandledError(int errorCode) {
        switch (errorCode) {
            case ErrorCodes2.ERROR_M1005:
            case ErrorCodes2.ERROR_M1404:
            case ErrorCodes2.ERROR_M1403:
            case ErrorCodes2.ERROR_M1402:
            case ErrorCodes2.ERROR_M1201:
            case ErrorCodes2.NO_MESSAGE_ERROR:
            case ErrorCodes2.ERROR_M1010:
            case ErrorCodes2.ERROR_M1008:
            case ErrorCodes2.ERROR_M1007:
            case ErrorCodes2.ERROR_M1012:
            case ErrorCodes2.TOKEN_NOTMATCH_ERROR:
            case ErrorCodes2.TOKEN_EXPIRED_ERROR:
            case ErrorCodes2.SESSION_EXPIRED_ERROR:
            case ErrorCodes2.SERVER_ERROR:
            case ErrorCodes2.ACCOUNT_AUTH_ERROR:
                return true;
        }
        return false;
    }

    public static boolean isDeviceBlocked(int errorCode) {
        switch (errorCode) {
            case ErrorCodes2.ERROR_M1011:
                return true;
        }
        return false;
    }
}
