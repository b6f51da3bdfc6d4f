/*
 * Builds analytics payloads for login, OAuth, verification-code and share flows and hands each one
 * to the event tracker that AccountSdk's config returns. Most public helpers are thin wrappers
 * that fix an event name and some arguments, then call one of a few builders (reportShareResult,
 * reportLoginPlatformList, reportSendCodeResult, reportPlatformResult). A caller's JSONObject is
 * written into directly, not copied, so the keys added here stay on the caller's object. Most
 * builders stamp sdkVersion 2, but reportResult, reportResultCode and reportFailure do not. A
 * JSONException is printed and the event is not sent.
 */
package g.channel.union;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEventReporter {


    /**
     * Passes a null urlPath, so no urlpath key is added. On failure, errDesc is added only when it
     * is not null.
     */
    public static void reportLoginFinalize(String platform, String scene, boolean success, int errCode, String errDesc, JSONObject extraParam) {
        reportShareResult("passport_login_finalize", null, platform, scene, success, errCode, errDesc, extraParam);
    }

    public static void reportOauthCallback(String platform, boolean success, int errCode, String errDesc, JSONObject extraParam) {
        // The scene is fixed to "auth" for every OAuth callback sent through this overload.
        reportShareResult("passport_oauth_callback", null, platform, "auth", success, errCode, errDesc, extraParam);
    }

    public static void reportOauthSwitchCancel(String platform, JSONObject extraParam) {
        // Always sends a failure payload: result 0, errorCode 0 and no errDesc, with the scene
        // fixed to "cancel".
        reportShareResult("passport_oauth_switch_click", null, platform, "cancel", false, 0, null, extraParam);
    }

    public static void reportDialogShow(String platform, String scene, boolean success, int errorCode, JSONObject jsonObject) {
        // errDesc is always null here, so a failed dialog report carries only errorCode.
        reportShareResult("passport_dialog_show", null, platform, scene, success, errorCode, null, jsonObject);
    }


    public static void reportLoginEntrance(String loginPosition, JSONObject extraParam) {
        // Page, platform list and platform are all null. Android's org.json removes a key when it
        // is put with null, so these keys are stripped even if extraParam already had them.
        reportLoginPlatformList("login_entrance",loginPosition, null, null, null, extraParam);
    }

    public static void reportLoginPageShow(String loginPosition,String loginPage, String loginPlatformList, JSONObject extraParam) {
        // Only login_platform is null here, so any login_platform already in extraParam is
        // removed.
        reportLoginPlatformList("login_page_show", loginPosition, loginPage, loginPlatformList, null, extraParam);
    }

    public static void reportLoginClick(String loginPosition, String loginPage, String loginPlatform, JSONObject extraParam) {
        reportLoginPlatformList("login_click", loginPosition, loginPage, null, loginPlatform, extraParam);
    }

    /**
     * Builds its own payload instead of using reportLoginPlatformList, because it adds
     * login_result and the error fields. A null errMsg on failure removes login_error_msg rather
     * than storing null.
     */
    public static void reportLoginClickResult(String loginPosition, String loginPage, String loginPlatform, boolean success, int errCode, String errMsg, JSONObject extraParam) {
        JSONObject jsonObject;
        try {
            // A non-null extraParam is changed in place, so the caller sees these keys afterwards.
            jsonObject = extraParam == null ? new JSONObject() : extraParam;
            jsonObject.put("login_position", loginPosition);
            jsonObject.put("login_page", loginPage);
            jsonObject.put("login_platform", loginPlatform);
            if (success) {
                jsonObject.put("login_result", "success");
            } else {
                jsonObject.put("login_result", "fail");
                // The error fields are written only on failure, so a success payload has no
                // login_error_code, even when errCode is non-zero.
                jsonObject.put("login_error_code", errCode);
                jsonObject.put("login_error_msg", errMsg);
            }
            jsonObject.put("sdkVersion", 2);
            onEventV3("login_click_result", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportMobileCodeClick(String sendCodePosition, boolean success, int errorCode, String errorMsg, JSONObject extraParam) {
        // Click and submit share one builder and differ only in event name; result_value is 1 or
        // 0, not a string.
        reportSendCodeResult("mobile_code_click", sendCodePosition, success, errorCode, errorMsg, extraParam);
    }

    public static void reportMobileCodeSubmit(String sendCodePosition, boolean success, int errorCode, String errorMsg, JSONObject extraParam) {
        reportSendCodeResult("mobile_code_submit", sendCodePosition, success, errorCode, errorMsg, extraParam);
    }

    public static void reportMobileCodeInput(String sendCodePosition, JSONObject extraParam) {
        // Sends only sendcode_position and sdkVersion on top of extraParam; there is no result
        // field because input is not a success-or-fail step.
        JSONObject jsonObject;
        try {
            jsonObject = extraParam == null ? new JSONObject() : extraParam;
            jsonObject.put("sendcode_position", sendCodePosition);
            jsonObject.put("sdkVersion", 2);
            onEventV3("mobile_code_input", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes all four login fields on every call, so any field passed as null is removed from the
     * payload instead of being left out.
     */
    public static void reportLoginPlatformList(String event, String loginPosition, String loginPage, String loginPlatformList, String loginPlatform, JSONObject extraParam) {
        JSONObject jsonObject;
        try {
            jsonObject = extraParam == null ? new JSONObject() : extraParam;
            jsonObject.put("login_position", loginPosition);
            jsonObject.put("login_page", loginPage);
            jsonObject.put("login_platform", loginPlatform);
            jsonObject.put("login_platform_list", loginPlatformList);
            jsonObject.put("sdkVersion", 2);
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * On success only result_value 1 is added. On failure result_value 0 is added along with the
     * code and message, and a null errMsg removes sendcode_error_msg.
     */
    public static void reportSendCodeResult(String event, String sendCodePosition,
                                             boolean success, int errCode, String errMsg, JSONObject resultParam) {
        JSONObject jsonObject;
        try {
            jsonObject = resultParam == null ? new JSONObject() : resultParam;
            jsonObject.put("sendcode_position", sendCodePosition);
            if (success) {
                jsonObject.put("result_value", 1);
            } else {
                jsonObject.put("result_value", 0);
                jsonObject.put("sendcode_error_code", errCode);
                jsonObject.put("sendcode_error_msg", errMsg);
            }
            jsonObject.put("sdkVersion", 2);
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The shared builder behind most wrappers. Example: a failure with errorCode -1 and a null
     * errDesc yields {platform, scene, result: 0, errorCode: -1, sdkVersion: 2} plus any keys from
     * resultParam; a null platform or scene removes that key.
     */
    public static void reportShareResult(String event, String urlPath, String platform, String scene, boolean success, int errorCode, String errDesc, JSONObject resultParam) {
        JSONObject jsonObject;
        try {
            jsonObject = resultParam == null ? new JSONObject() : resultParam;
            jsonObject.put("platform", platform);
            jsonObject.put("scene", scene);
            // urlpath is added only for a non-empty value, so null and "" both leave it out. This
            // differs from platform and scene, which are always put.
            if (!TextUtils.isEmpty(urlPath)) {
                jsonObject.put("urlpath", urlPath);
            }
            if (success) {
                jsonObject.put("result", 1);
            } else {
                jsonObject.put("result", 0);
                jsonObject.put("errorCode", errorCode);
                // The explicit null check keeps an errDesc that resultParam already holds, whereas
                // put with null would remove it.
                if (errDesc != null) {
                    jsonObject.put("errDesc", errDesc);
                }
            }
            jsonObject.put("sdkVersion", 2);
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The extra payload comes from the callback's parseExtra for this event; with no callback,
     * reportAuthError gets null and creates a payload only if it needs one.
     */
    public static void reportAuthResult(String event, String platform, String scene, BaseResponse3 resp, ResponseCallback2 resultCallBack) {
        JSONObject extra = null;
        if (resultCallBack != null) {
            extra = resultCallBack.parseExtra(event);
        }
        reportAuthError(event, platform, scene, resp, extra);
    }

    public static void reportAuthError(String event, String platform, String scene, BaseResponse3 resp, JSONObject resultParam) {
        // A missing response is reported as a failure with errorCode -1 and no description.
        if (resp == null) {
            reportShareResult(event, null, platform, scene, false, -1, null, resultParam);
            return;
        }
        String desc = resp.errorMsg;
        // The description falls back to the raw body when errorMsg is null or empty, so a failure
        // always carries whichever text the response has.
        if (TextUtils.isEmpty(desc)) {
            desc = resp.body;
        }
        if (resp instanceof TaggedResponse) {
            String tag = ((TaggedResponse) resp).tag;
            if (!TextUtils.isEmpty(tag)) {
                // A new object is created only here, so the logout_from tag has somewhere to go
                // when the caller gave no payload.
                if (resultParam  == null) {
                    resultParam = new JSONObject();
                }
                try {
                    resultParam.put("logout_from", tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The response's requestId travels in the urlPath slot (key "urlpath") and its httpStatus
        // in the errorCode slot, so these keys hold those values, not a path or an SDK error code.
        reportShareResult(
                event, resp.requestId, platform, scene, resp.success, resp.httpStatus, desc, resultParam);
    }

    /**
     * Unlike reportShareResult, it takes result as a raw int and errCode as a string, and puts
     * both only when given. Example: result 0, isCancel true adds errorCancel true; result 1 with
     * isCancel true adds nothing extra.
     */
    public static void reportPlatformResult(String event, String platform, String scene, int result, String errCode, String errDesc, boolean isCancel, JSONObject resultParam) {
        JSONObject jsonObject;
        try {
            jsonObject = resultParam == null ? new JSONObject() : resultParam;
            jsonObject.put("platform", platform);
            jsonObject.put("result", result);
            jsonObject.put("scene", scene);
            if (errCode != null) {
                jsonObject.put("errCode", errCode);
            }
            if (errDesc != null) {
                jsonObject.put("errDesc", errDesc);
            }
            if (result == 0 && isCancel) {// 取消登录
                jsonObject.put("errorCancel", isCancel);
            }
            jsonObject.put("sdkVersion", 2);
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportOauthCallbackWithScene(String platform, String scene, int result, String errCode, String errDesc, boolean isCancel, JSONObject resultParam) {
        // Fixes the event name to passport_oauth_callback but lets the caller choose the scene.
        reportPlatformResult("passport_oauth_callback", platform, scene, result, errCode, errDesc, isCancel, resultParam);
    }

    /**
     * resp is dereferenced without a null check, so callers must pass a response. No sdkVersion is
     * added; on failure a null errorMsg removes errDesc.
     */
    public static void reportResult(String event, BaseResponse3 resp, JSONObject resultParam) {
        JSONObject jsonObject;
        try {
            jsonObject = resultParam == null ? new JSONObject() : resultParam;
            if (resp.success) {
                jsonObject.put("result", 1);
            } else {
                jsonObject.put("result", 0);
                jsonObject.put("errCode", resp.errorCode);
                jsonObject.put("errDesc", resp.errorMsg);
            }
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginError(String event, String urlPath, String errDesc, JSONObject resultParam) {
        // Platform and scene are null and errorCode is -1, so the payload is a failure keyed
        // mainly by urlpath and errDesc.
        reportShareResult(event, urlPath, null, null, false, -1, errDesc, resultParam);
    }

    /**
     * resp must not be null; it is read straight away. It uses the same keys as reportResult and
     * also leaves out sdkVersion.
     */
    public static void reportResultCode(String event, BaseResponse3 resp, JSONObject resultParam) {
        JSONObject jsonObject;
        try {
            jsonObject = resultParam == null ? new JSONObject() : resultParam;
            if (resp.success) {
                jsonObject.put("result", 1);
            } else {
                jsonObject.put("result", 0);
                //失败时，errCode是errorcode，errDesc errorMsg
                jsonObject.put("errCode", resp.errorCode);
                jsonObject.put("errDesc", resp.errorMsg);
            }
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts from a fresh object and always reports result 0. logid, urlpath and extra are
     * added only when non-empty, and extra is stored as a plain string, not parsed JSON.
     */
    public static void reportLogResult(String event, String path, String logId, String extra) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(logId)) {
                jsonObject.put("logid", logId);
            }
            if (!TextUtils.isEmpty(path)) {
                jsonObject.put("urlpath", path);
            }
            jsonObject.put("sdkVersion", 2);
            if (!TextUtils.isEmpty(extra)) {
                jsonObject.put("extra", extra);
            }
            jsonObject.put("result", 0);
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the payload as failed with no error details and no sdkVersion.
     */
    public static void reportFailure(String event, JSONObject resultParam) {
        JSONObject jsonObject;
        try {
            jsonObject = resultParam == null ? new JSONObject() : resultParam;
            jsonObject.put("result", 0);
            onEventV3(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void onEventV3(String event, JSONObject jsonObject) {
        // The tracker is looked up on every call, so a tracker set up after start-up is used.
        // While it is null, events are dropped without any notice.
        EventTracker monitor = AccountSdk.getConfig().getEventTracker();
        if (monitor != null) {
            monitor.onEvent(event, jsonObject);
        }
    }

}
