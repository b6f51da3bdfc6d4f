/*
 * Drives one-click phone login against three mobile carriers. It detects the carrier and network
 * type, applies per-carrier switches plus data and permission checks, then calls that carrier's
 * SDK or NetworkClient2 to fetch a masked phone number or a login token. Outcomes are logged
 * through the EventCallback as a send event before a remote call and a response event after it,
 * with extra fields copied from the callback when it is an ExtraInfoProvider. Telecom and unicom
 * number requests cache an access code that a later requestLoginToken reuses instead of fetching a
 * new one. Unicom calls are guarded by a delayed timeout message and the responded flag, and
 * cancel() clears queued messages and cached codes.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.unicom.xiaowo.login.UniAuthHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes phone-number and login-token requests to one of three carrier paths, chosen by the
 * carrier name from CarrierUtils. Failures found before any remote call reach the callback at
 * once, on the caller's thread. Remote outcomes go through timeoutHandler on the main thread
 * instead. There, 1011 carries a success Bundle to onAuthSuccess, 1012 carries a failure LoginErrorInfo to
 * onAuthFailed, and TIMEOUT_WHAT carries a prebuilt timeout result.
 */
class OneClickLoginManager  implements Cancelable {
    /**
     * Event names for reportCarrier and reportNetworkType; those methods pass the same text as
     * literals rather than these constants.
     */
    private static final String CARRIER_RESPONSE_EVENT = "one_click_carrier_response";
    private static final String NETWORK_RESPONSE_EVENT = "one_click_network_response";
    /**
     * Carrier names written into event JSON. carrierToSdkName maps the short routing names
     * "mobile", "telecom" and "unicom" onto these, and OTHERS_NAME is used only for an unsupported
     * carrier in the login-token path.
     */
    private static final String UNICOM_NAME = "china_unicom";
    private static final String TELECOM_NAME = "china_telecom";
    private static final String MOBILE_NAME = "china_mobile";
    private static final String OTHERS_NAME = "others";
    /**
     * what code of the delayed unicom timeout message. Only unicom requests post it; telecom
     * relies on CtSetting timeouts and the mobile path on the NetworkClient2 timeout set in the
     * constructor.
     */
    private static final int TIMEOUT_WHAT = 1003;
    private Context context;
    private EventConfig.MobileConfig mobileConfig;
    private EventConfig.TelecomConfig telecomConfig;
    private EventConfig.UnicomConfig unicomConfig;
    private EventCallback eventReporter;
    private NetworkClient2 networkClient;
    /**
     * Set by cancel(). Cleared at the start of each public request and by getCarrier and
     * getNetworkType. It is checked before posting, again on delivery in the handler, and before
     * direct failure callbacks. volatile makes a write visible to reads from other threads.
     */
    private volatile boolean cancelled;

    private UniAuthHelper unicomHelper;
    /**
     * Access code from the last successful telecom number request. When non-empty,
     * requestLoginToken passes it straight to requestTelecomAuth and skips the pre-code call. It
     * is emptied when a pre-code attempt fails, when an auth answer arrives, and by cancel().
     */
    private String telecomAccessCode;
    /**
     * Unicom counterpart of telecomAccessCode. It is also emptied by handleResult when the unicom
     * timeout fires, and inside every unicom listener that receives an answer.
     */
    private String unicomAccessCode;
    /**
     * Set true only by handleResult when the unicom timeout fires. Unicom listeners and
     * requestUnicomAuth then return without reporting, so a late answer does not produce a second
     * result after the -8 timeout. It is reset at the start of each public request and by
     * cancel().
     */
    private boolean responded;
    private static final String NUMBER_REQUEST_SEND_EVENT = "one_click_number_request_send";
    private static final String NUMBER_REQUEST_RESPONSE_EVENT = "one_click_number_request_response";
    private static final String LOGIN_TOKEN_SEND_EVENT = "one_click_login_token_send";
    private static final String LOGIN_TOKEN_RESPONSE_EVENT = "one_click_login_token_response";

    /**
     * Requires a non-null context and config. The three carrier configs and the reporter may each
     * be null; a null carrier config makes that carrier's requests fail with -3 sdk_init_error,
     * and a null reporter just disables event logging.
     */
    OneClickLoginManager(Context context, EventConfig config) {
        // Keeps the application context, so an Activity passed in is not retained by this object.
        this.context = context.getApplicationContext();
        mobileConfig = config.getMobileConfig();
        telecomConfig = config.getTelecomConfig();
        unicomConfig = config.getUnicomConfig();
        eventReporter = config.getEventReporter();
        networkClient = NetworkClient2.getInstance(this.context);
        unicomHelper = UniAuthHelper.getInstance(this.context);
        responded = false;
        // Timeout for the mobile path's NetworkClient2 calls. It is 3000 ms unless SdkSettings2
        // has an instance, in which case getTimeout() is used. The request methods later call
        // SdkSettings2.getInstance() without this null check, so they depend on it being set by
        // then.
        long timeoutms = 3000L;
        if (SdkSettings2.getInstance() != null) {
            timeoutms = SdkSettings2.getInstance().getTimeout();
        }
        networkClient.setTimeout(timeoutms);

        // The telecom SDK is initialised only when a telecom config exists. With
        // shouldInitTelecomSdk(), the init result goes to a TelecomInitListener that wraps the
        // config's listener; otherwise init runs with no listener at all.
        if (telecomConfig != null) {
            if (telecomConfig.shouldInitTelecomSdk()) {
                CtAuth.getInstance().init(this.context,
                        telecomConfig.appId,
                        telecomConfig.appKey,
                        new TelecomInitListener(telecomConfig.getListener()));
            } else {
                CtAuth.getInstance().init(this.context,
                        telecomConfig.appId,
                        telecomConfig.appKey,
                        null);
            }
        }
    }

    /**
     * Reads the carrier name and logs a carrier event. It also clears cancelled, so calling it
     * after cancel() lets results from calls still in flight be posted and delivered again.
     */
    public String getCarrier() {
        cancelled = false;
        String carrierName = CarrierUtils.getCarrierName(context);
        reportCarrier(carrierName);
        return carrierName;
    }

    /**
     * Same pattern as getCarrier for the network type code: clears cancelled, logs a network
     * event, and returns the raw code that networkTypeName later turns into text.
     */
    public int getNetworkType() {
        cancelled = false;
        int networkTypeCode = CarrierUtils.getNetworkTypeCode(context);
        reportNetworkType(networkTypeCode);
        return networkTypeCode;
    }

    /**
     * Entry point for a masked phone number, which is request type 1. Both flags are reset first,
     * so a flag left by an earlier cancel or unicom timeout cannot swallow this request's result.
     * The carrier string picks the route; any other value, null included, fails at once with -2.
     */
    public void requestPhoneNumber(AuthCallback call) {
        cancelled = false;
        responded = false;
        // getCarrier and getNetworkType each log their own event before routing begins.
        String carrier = getCarrier();
        int networkType = getNetworkType();
        if ("mobile".equals(carrier)) {
            requestMobileNumber(networkType, call);
        } else if ("telecom".equals(carrier)) {
            requestTelecomNumber(networkType, call);
        } else if ("unicom".equals(carrier)) {
            requestUnicomNumber(networkType, call);
        } else {
            // This direct failure runs on the caller's thread and is skipped if cancel() ran in
            // between. The event is logged either way, and it carries the raw carrier string
            // rather than OTHERS_NAME.
            if (call != null && !cancelled) {
                LoginErrorInfo result = new LoginErrorInfo();
                result.carrier = carrier;
                result.networkType = networkType;
                result.requestType = 1;
                result.errorCode = "-2";
                result.errorMsg = "not support operator";
                call.onAuthFailed(result);
            }
            if (eventReporter != null) {
                eventReporter.onEvent(NUMBER_REQUEST_RESPONSE_EVENT, this.buildEventJson(false, "-2", "not support operator", 0, carrier, networkType, call));
            }
        }
    }

    /**
     * Mobile number path. Each check below fails fast with its own code before the send event and
     * the remote call: -3 for no config, -5 when switched off, -6 for no mobile data when data is
     * required, and -7 for missing READ_PHONE_STATE when that permission is required.
     */
    private void requestMobileNumber(final int networkType, final AuthCallback callback) {
        if (this.mobileConfig == null) {
            if (callback != null && !this.cancelled) {
                callback.onAuthFailed(this.buildResult("-3", "sdk_init_error", "mobile", networkType, 1, null));
            }
            if (this.eventReporter != null) {
                this.eventReporter.onEvent(NUMBER_REQUEST_RESPONSE_EVENT, this.buildEventJson(false, "-3", "sdk_init_error", 0L, MOBILE_NAME, networkType, callback));
            }
            return;
        }

        // 网络鉴权开关
        if (!SdkSettings2.getInstance().isMobileEnabled()) {
            reportCarrierDisabled("mobile", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
            return;
        }

        boolean hasMobileData = CarrierUtils.hasMobileData(networkType);
        // Both conditions are remote switches. With isMobileDataRequired() false, the request goes
        // ahead whatever hasMobileData reports.
        if (SdkSettings2.getInstance().isMobileDataRequired() && !hasMobileData) {
            reportNoMobileData("mobile", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
            return;
        }

        // permission check
        if (SdkSettings2.getInstance().isPhoneStatePermissionRequired()) {
            boolean hasPhoneStatePermission = PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE");
            if (!hasPhoneStatePermission) {
                reportNoPhonePermission("mobile", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
                return;
            }
        }

        if (this.eventReporter != null) {
            this.eventReporter.onEvent(NUMBER_REQUEST_SEND_EVENT, this.buildRequestJson(MOBILE_NAME, networkType, callback));
        }
        // start is taken after the send event, so reported durations cover only the remote call
        // and its parsing.
        final long start = System.currentTimeMillis();

        try {
            // Apart from the catch below, the only result comes from this listener, which has no
            // handler timeout of its own.
            this.networkClient.getPhoneInfo(this.mobileConfig.appId, this.mobileConfig.appKey, new JsonCallback2() {
                @Override
                public void onResponse(JSONObject response) {
                    // A response holding securityphone counts as success whatever its resultCode
                    // says. Otherwise its resultCode and resultDesc become the failure, and a null
                    // response becomes -1 invalid_response.
                    long duration = System.currentTimeMillis() - start;
                    if (response == null) {
                        finishRequest("-1", "invalid_response", "mobile", networkType, 1, System.currentTimeMillis() - start, response, callback);
                    } else if (response.has("securityphone")) {
                        String phone = response.optString("securityphone");
                        Bundle data = new Bundle();
                        data.putString("security_phone", phone);
                        data.putString("net_type", "mobile");
                        data.putString("raw_result", response.toString());
                        // Success is posted to the main-thread handler rather than invoked here.
                        // onAuthSuccess therefore runs on the main thread, and it is dropped if
                        // cancel() runs before delivery.
                        sendMessage(1011, new PendingResult(callback, data));
                        if (eventReporter != null) {
                            eventReporter.onEvent(NUMBER_REQUEST_RESPONSE_EVENT, buildEventJson(true, null, null, duration, MOBILE_NAME, networkType, callback));
                        }
                    } else {
                        String resultCode = response.optString("resultCode");
                        String resultDesc = response.optString("resultDesc");
                        finishRequest(resultCode, resultDesc, "mobile", networkType, 1, System.currentTimeMillis() - start, response, callback);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous throw from getPhoneInfo becomes a -1 failure carrying the exception
            // message. It is delivered through the handler like a remote failure.
            e.printStackTrace();
            this.finishRequest("-1", e.getMessage(), "mobile", networkType, 1, System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Telecom number path. The cached access code is cleared first, so a failed or refused attempt
     * leaves nothing for requestLoginToken to reuse. No handler timeout is posted here; the
     * telecom SDK gets the configured timeout through CtSetting.
     */
    private void requestTelecomNumber(final int networkType, final AuthCallback callback) {
        telecomAccessCode = "";
        if (telecomConfig == null) {
            if (callback != null && !cancelled) {
                callback.onAuthFailed(buildResult("-3", "sdk_init_error", "telecom", networkType, 1, null));
            }
            if (eventReporter != null) {
                eventReporter.onEvent(
                        NUMBER_REQUEST_RESPONSE_EVENT,
                        buildEventJson(false, "-3", "sdk_init_error", 0, TELECOM_NAME, networkType, callback));
            }
            return;
        }

        // 网络鉴权开关
        if (!SdkSettings2.getInstance().isTelecomEnabled()) {
            reportCarrierDisabled("telecom", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
            return;
        }

        boolean hasMobileData = CarrierUtils.hasMobileData(networkType);
        if (SdkSettings2.getInstance().isTelecomDataRequired() && !hasMobileData) {
            reportNoMobileData("telecom", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
            return;
        }

        if (eventReporter != null) {
            eventReporter.onEvent(NUMBER_REQUEST_SEND_EVENT, buildRequestJson(TELECOM_NAME, networkType, callback));
        }
        // The long setting is narrowed to int and used for all three CtSetting values.
        int timeout = (int) SdkSettings2.getInstance().getTelecomTimeout();


        final long start = System.currentTimeMillis();
        try {
            CtAuth.getInstance().requestPreCode(new CtSetting(timeout, timeout, timeout),
                    new ResultListener() {
                        @Override
                        public void onResult(String result) {
                            long duration = System.currentTimeMillis() - start;
                            // code stays -1 when the body is empty or fails to parse. For example,
                            // {"result":0,"data":{}} has no number, so it falls through and
                            // finishes as a failure with code "0" and whatever msg holds.
                            int code = -1;
                            String msg = null;
                            JSONObject jsonObject = null;
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    jsonObject = new JSONObject(result);
                                    if (jsonObject.optInt("result") == 0) {
                                        // The cast throws if data is not an object. The catch
                                        // below turns that into msg "unknown" with code still -1,
                                        // while the parsed body is still passed on as extra.
                                        JSONObject data = (JSONObject) jsonObject.opt("data");
                                        if (null != data && data.has("number")) {
                                            String phone = data.optString("number");
                                            // The access code is kept so that a following
                                            // requestLoginToken can go straight to
                                            // requestTelecomAuth.
                                            telecomAccessCode = data.optString("accessCode");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("security_phone", phone);
                                            bundle.putString("net_type", "telecom");
                                            bundle.putString("raw_result", result);
                                            sendMessage(1011, new PendingResult(callback, bundle));
                                            if (eventReporter != null) {
                                                eventReporter.onEvent(NUMBER_REQUEST_RESPONSE_EVENT,
                                                        buildEventJson(true, null, null, duration,
                                                                TELECOM_NAME, networkType, callback));
                                            }

                                            return;
                                        }
                                    }
                                    // Reached both for result 0 without a number and for any
                                    // non-zero result.
                                    code = jsonObject.optInt("result");
                                    msg = jsonObject.optString("msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    msg = "unknown";
                                }
                            } else {
                                msg = "invalid_response";
                            }
                            // Any failure drops the cached code.
                            telecomAccessCode = "";
                            finishRequest(String.valueOf(code),
                                    msg,
                                    "telecom",
                                    networkType,
                                    1,
                                    System.currentTimeMillis() - start,
                                    jsonObject,
                                    callback);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            this.finishRequest("-1", e.getMessage(), "telecom", networkType, 1,
                    System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Unicom number path. Before the SDK call, a delayed TIMEOUT_WHAT message holding a prebuilt
     * -8 cu_request_time_out result is queued. Whichever happens first wins: either the listener
     * removes the message, or handleResult sets responded and the listener returns.
     */
    public void requestUnicomNumber(final int networkType, final AuthCallback callback) {
        unicomAccessCode = "";
        if (unicomConfig == null) {
            if (callback != null && !cancelled) {
                callback.onAuthFailed(buildResult("-3", "sdk_init_error", "unicom", networkType, 1, null));
            }
            if (eventReporter != null) {
                eventReporter.onEvent(NUMBER_REQUEST_RESPONSE_EVENT,
                        buildEventJson(false, "-3", "sdk_init_error", 0, UNICOM_NAME, networkType, callback));
            }
            return;
        }

        // 网络鉴权开关
        if (!SdkSettings2.getInstance().isUnicomEnabled()) {
            reportCarrierDisabled("unicom", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
            return;
        }

        boolean hasMobileData = CarrierUtils.hasMobileData(networkType);
        if (SdkSettings2.getInstance().isUnicomDataRequired() && !hasMobileData) {
            reportNoMobileData("unicom", networkType, NUMBER_REQUEST_RESPONSE_EVENT, 1, callback);
            return;
        }

        // The delay in milliseconds comes from the remote settings. It is also the duration
        // handleResult later logs for a timeout.
        long timeout = SdkSettings2.getInstance().getUnicomTimeout();
        // Request type 1 makes handleResult log the timeout under the number-response event.
        LoginErrorInfo timeoutResult = buildResult("-8", "cu_request_time_out", "unicom", networkType, 1, null);
        // If cancelled is already set, sendMessageDelayed queues nothing and this request runs
        // without the timeout guard.
        sendMessageDelayed(TIMEOUT_WHAT, new PendingResult(callback, timeoutResult), timeout);


        if (eventReporter != null) {
            eventReporter.onEvent(NUMBER_REQUEST_SEND_EVENT, buildRequestJson(UNICOM_NAME, networkType, callback));
        }
        final long start = System.currentTimeMillis();
        try {
            unicomHelper.getAccesscode(unicomConfig.appId, unicomConfig.appKey, new com.unicom.xiaowo.login.ResultListener() {
                @Override
                public void onResult(String result) {

                    // An answer arriving after the timeout fired is ignored entirely, because the
                    // caller already received -8.
                    if (responded) {
                        return;
                    }

                    // The pending timeout is removed before parsing, so it cannot fire while the
                    // real result is being posted.
                    if (timeoutHandler != null && timeoutHandler.hasMessages(TIMEOUT_WHAT)) {
                        timeoutHandler.removeMessages(TIMEOUT_WHAT);
                    }

                    String resultCode = "-1";
                    String resultDesc = null;
                    long duration = System.currentTimeMillis() - start;
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            // Success needs resultCode "0" and a resultData object holding mobile.
                            // Any other shape becomes a failure with the body's resultCode and
                            // resultMsg, or -1 with "unknown" when parsing throws, or
                            // "invalid_response" for an empty body.
                            if ("0".equals(jsonObject.optString("resultCode"))) {
                                JSONObject data = (JSONObject) jsonObject.opt("resultData");
                                if (null != data && data.has("mobile")) {
                                    String phone = data.optString("mobile");
                                    // Cached for requestLoginToken, which then calls
                                    // requestUnicomAuth directly.
                                    unicomAccessCode = data.optString("accessCode");
                                    Bundle params = new Bundle();
                                    params.putString("security_phone", phone);
                                    params.putString("net_type", "unicom");
                                    params.putString("raw_result", result);
                                    sendMessage(1011, new PendingResult(callback, params));
                                    if (eventReporter != null) {
                                        eventReporter.onEvent(NUMBER_REQUEST_RESPONSE_EVENT,
                                                buildEventJson(true, null, null, duration,
                                                        UNICOM_NAME, networkType, callback));
                                    }

                                    return;
                                }
                            }
                            resultCode = jsonObject.optString("resultCode");
                            resultDesc = jsonObject.optString("resultMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultDesc = "unknown";
                        }
                    } else {
                        resultDesc = "invalid_response";
                    }

                    // Every failure outcome drops the cached code before reporting.
                    unicomAccessCode = "";
                    finishRequest(resultCode, resultDesc,
                            "unicom", networkType, 1, System.currentTimeMillis() - start, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            // A synchronous throw removes the pending timeout first. Otherwise the caller would
            // also get a -8 through handleResult after this failure.
            if (timeoutHandler != null && timeoutHandler.hasMessages(TIMEOUT_WHAT)) {
                timeoutHandler.removeMessages(TIMEOUT_WHAT);
            }
            this.finishRequest("-1", e.getMessage(), "unicom", networkType, 1,
                    System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Entry point for a login token, which is request type 2. Mobile gets the switch and
     * permission checks here, but no mobile-data check. Telecom and unicom check only their
     * switch, then either reuse a cached access code from an earlier number request or fetch a new
     * one first.
     */
    public void requestLoginToken(AuthCallback callback) {
        cancelled = false;
        responded = false;
        String carrier = getCarrier();
        int networkType = getNetworkType();

        if ("mobile".equals(carrier)) {
            // 网络鉴权开关
            if (!SdkSettings2.getInstance().isMobileEnabled()) {
                reportCarrierDisabled(carrier, networkType, LOGIN_TOKEN_RESPONSE_EVENT, 2, callback);
                return;
            }

            // permission check
            if (SdkSettings2.getInstance().isPhoneStatePermissionRequired()) {
                boolean hasPhoneStatePermission = PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE");
                if (!hasPhoneStatePermission) {
                    reportNoPhonePermission("mobile", networkType, LOGIN_TOKEN_RESPONSE_EVENT, 2, callback);
                    return;
                }
            }

            requestMobileToken(networkType, callback);
        } else if ("telecom".equals(carrier)) {
            // 网络鉴权开关
            if (!SdkSettings2.getInstance().isTelecomEnabled()) {
                reportCarrierDisabled(carrier, networkType, LOGIN_TOKEN_RESPONSE_EVENT, 2, callback);
                return;
            }

            // With a cached code, the start time is taken now, so the duration covers only the
            // auth call.
            if (TextUtils.isEmpty(telecomAccessCode)) {
                requestTelecomToken(networkType, callback);
            } else {
                requestTelecomAuth(telecomAccessCode, networkType, System.currentTimeMillis(), callback);
            }
        } else if ("unicom".equals(carrier)) {
            // 网络鉴权开关
            if (!SdkSettings2.getInstance().isUnicomEnabled()) {
                reportCarrierDisabled(carrier, networkType, LOGIN_TOKEN_RESPONSE_EVENT, 2, callback);
                return;
            }

            if (TextUtils.isEmpty(unicomAccessCode)) {
                requestUnicomToken(networkType, callback);
            } else {
                // true tells requestUnicomAuth to post its own timeout, since no access-code call
                // has posted one for this request.
                requestUnicomAuth(unicomAccessCode, networkType,
                        System.currentTimeMillis(), true, callback);
            }
        } else {
            // Failure for an unsupported carrier. The result carries request type 2 and code -2,
            // and the event reports the carrier as OTHERS_NAME.
            if (callback != null) {
                LoginErrorInfo result = new LoginErrorInfo();
                result.carrier = carrier;
                result.requestType = 2;
                result.errorCode = "-2";
                result.errorMsg = "not support operator";
                callback.onAuthFailed(result);
            }
            if (eventReporter != null) {
                eventReporter.onEvent(LOGIN_TOKEN_RESPONSE_EVENT, this.buildEventJson(false, "-2", "not support operator", 0, OTHERS_NAME, networkType, callback));
            }
        }
    }

    @Override
    public void cancel() {
        // SDK calls already in flight are not stopped. Their listeners still run and may log
        // events, but sendMessage posts nothing while cancelled stays set.
        this.cancelled = true;
        if (this.timeoutHandler != null) {
            // Drops every queued message on the handler, including a pending unicom timeout and
            // results not yet delivered.
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }
        telecomAccessCode = "";
        unicomAccessCode = "";
        responded = false;
    }

    /**
     * Mobile login token via NetworkClient2.loginAuth; only resultCode 103000 with a token counts
     * as success. For example, {"resultCode":"103000"} with no token fails as 103000
     * invalid_response, {"resultCode":"200"} fails as 200 unknown, and a null response fails as -1
     * invalid_response.
     */
    public void requestMobileToken(final int networkType, final AuthCallback callback) {
        if (this.mobileConfig == null) {
            if (callback != null && !this.cancelled) {
                callback.onAuthFailed(this.buildResult("-3", "sdk_init_error", "mobile", networkType, 2, null));
            }
            if (this.eventReporter != null) {
                this.eventReporter.onEvent(LOGIN_TOKEN_RESPONSE_EVENT, this.buildEventJson(false, "-3", "sdk_init_error", 0L, MOBILE_NAME, networkType, callback));
            }
        } else {
            if (this.eventReporter != null) {
                this.eventReporter.onEvent(LOGIN_TOKEN_SEND_EVENT, this.buildRequestJson(MOBILE_NAME, networkType, callback));
            }
            final long start = System.currentTimeMillis();

            try {
                this.networkClient.loginAuth(this.mobileConfig.appId, this.mobileConfig.appKey, new JsonCallback2() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String resultCode = "-1";
                        String msg = "invalid_response";
                        long duration = System.currentTimeMillis() - start;
                        if (response != null) {
                            if ("103000".equals(response.optString("resultCode"))) {
                                if (response.has("token")) {
                                    String token = response.optString("token");
                                    String openId = response.optString("openId");
                                    String authType = response.optString("authType");
                                    String authTypeDes = response.optString("authTypeDes");
                                    // The Bundle keys mix styles (access_token, net_type, openId,
                                    // authType). Receivers must read them by these exact names.
                                    Bundle data = new Bundle();
                                    data.putString("access_token", token);
                                    data.putString("net_type", "mobile");
                                    data.putString("openId", openId);
                                    data.putString("authType", authType);
                                    data.putString("authTypeDes", authTypeDes);
                                    data.putString("raw_result", response.toString());
                                    sendMessage(1011, new PendingResult(callback, data));
                                    if (eventReporter != null) {
                                        eventReporter.onEvent(LOGIN_TOKEN_RESPONSE_EVENT,
                                                buildEventJson(true, null, null, duration,
                                                        MOBILE_NAME, networkType, callback));
                                    }

                                    return;
                                }
                                resultCode = response.optString("resultCode");
                            } else {
                                resultCode = response.optString("resultCode");
                                msg = "unknown";
                            }
                        }
                        finishRequest(resultCode, msg, "mobile", networkType, 2, System.currentTimeMillis() - start, response, callback);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                this.finishRequest("-1", e.getMessage(), "mobile", networkType, 2, System.currentTimeMillis() - start, null, callback);
            }
        }
    }

    /**
     * Login without a cached telecom code. It first asks the SDK for a pre-code, then chains into
     * requestTelecomAuth with the same start time, so the reported duration spans both calls.
     * Failures before the auth step use request type 3, which eventNameFor still maps to the
     * login-token event.
     */
    public void requestTelecomToken(final int networkType, final AuthCallback callback) {
        telecomAccessCode = "";
        if (telecomConfig == null) {
            if (callback != null && !cancelled) {
                // Request type 3 is used here, while the matching check in requestTelecomAuth uses
                // 2.
                callback.onAuthFailed(buildResult("-3", "sdk_init_error", "telecom", networkType, 3, null));
            }
            if (eventReporter != null) {
                eventReporter.onEvent(
                        LOGIN_TOKEN_RESPONSE_EVENT,
                        buildEventJson(false, "-3", "sdk_init_error", 0, TELECOM_NAME, networkType, callback));
            }
            return;
        }

        final long start = System.currentTimeMillis();
        int timeout = (int) SdkSettings2.getInstance().getTelecomTimeout();
        try {
            CtAuth.getInstance().requestPreCode(new CtSetting(timeout, timeout, timeout),
                    new ResultListener() {
                        @Override
                        public void onResult(String result) {
                            String code = "-1";
                            JSONObject jsonObject = null;
                            String msg = "invalid_response";
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    jsonObject = new JSONObject(result);
                                    int resultCode = jsonObject.optInt("result");
                                    if (resultCode == 0) {
                                        JSONObject data = (JSONObject) jsonObject.opt("data");
                                        // Only accessCode is needed here; a number in the same
                                        // response is not read.
                                        if (null != data && data.has("accessCode")) {
                                            telecomAccessCode = data.optString("accessCode");
                                            // requestTelecomAuth returns silently, with no
                                            // callback or event, if cancel() ran while the
                                            // pre-code call was pending.
                                            requestTelecomAuth(telecomAccessCode,
                                                    networkType,
                                                    start,
                                                    callback);
                                            return;
                                        }
                                    }
                                    // Reached both for result 0 without an accessCode and for any
                                    // non-zero result. If the body could not be parsed, code stays
                                    // "-1" and msg is "unknown".
                                    code = String.valueOf(jsonObject.optInt("result"));
                                    msg = jsonObject.optString("msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    msg = "unknown";
                                }
                            }
                            telecomAccessCode = "";
                            finishRequest(code,
                                    msg,
                                    "telecom",
                                    networkType,
                                    3,
                                    System.currentTimeMillis() - start,
                                    jsonObject,
                                    callback);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            this.finishRequest("-1", e.getMessage(), "telecom", networkType, 3,
                    System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Exchanges an access code for a login token with requestNetworkAuth. start comes from the
     * caller, so durations can include a preceding pre-code call. When cancelled, it drops the
     * cached code and returns with no callback and no event.
     */
    public void requestTelecomAuth(final String token,
                                   final int networkType,
                                   final long start,
                                   final AuthCallback callback) {
        if (cancelled) {
            telecomAccessCode = "";
            return;
        }
        if (telecomConfig == null) {
            if (callback != null && !cancelled) {
                callback.onAuthFailed(buildResult("-3", "sdk_init_error", "telecom", networkType, 2, null));
            }
            if (eventReporter != null) {
                eventReporter.onEvent(
                        LOGIN_TOKEN_RESPONSE_EVENT,
                        buildEventJson(false, "-3", "sdk_init_error", System.currentTimeMillis() - start, TELECOM_NAME, networkType, callback));
            }
            telecomAccessCode = "";
            return;
        }

        if (eventReporter != null) {
            eventReporter.onEvent(LOGIN_TOKEN_SEND_EVENT, buildRequestJson(TELECOM_NAME, networkType, callback));
        }
        int timeout = (int) SdkSettings2.getInstance().getTelecomTimeout();
        try {
            // token here is the access code; the login token is read from responseData below.
            CtAuth.getInstance().requestNetworkAuth(token,
                    new CtSetting(timeout, timeout, timeout),
                    new ResultListener() {
                        @Override
                        public void onResult(String result) {
                            String resultCode = "-1";
                            String msg = "unknown";
                            // The cached code is consumed as soon as any answer arrives, success
                            // or not, so a retry has to fetch a new one.
                            telecomAccessCode = "";
                            JSONObject jsonObject = null;
                            long duration = System.currentTimeMillis() - start;
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    jsonObject = new JSONObject(result);
                                    int errCode = jsonObject.optInt("result");
                                    // Success needs result 0 and a responseData object holding
                                    // accessToken. Otherwise the body's result and msg are
                                    // reported; -1 with "unknown" is reported when parsing throws,
                                    // and "invalid_response" for an empty body.
                                    if (errCode == 0) {
                                        JSONObject data = (JSONObject) jsonObject.opt("responseData");
                                        if (null != data && data.has("accessToken")) {
                                            String tokenValue = data.optString("accessToken");

                                            Bundle params = new Bundle();
                                            params.putString("access_token", tokenValue);
                                            params.putString("net_type", "telecom");
                                            params.putString("refreshToken", data.optString("refreshToken"));
                                            params.putString("openId", data.optString("openId"));
                                            params.putString("raw_result", result);
                                            sendMessage(1011, new PendingResult(callback, params));
                                            if (eventReporter != null) {
                                                eventReporter.onEvent(LOGIN_TOKEN_RESPONSE_EVENT,
                                                        buildEventJson(true, null, null, duration,
                                                                TELECOM_NAME, networkType, callback));
                                            }
                                            return;
                                        }
                                        msg = "invalid_response";
                                    }
                                    resultCode = String.valueOf(jsonObject.optInt("result"));
                                    msg = jsonObject.optString("msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                msg = "invalid_response";
                            }
                            // duration is the value captured when the answer arrived, not when
                            // finishRequest runs.
                            finishRequest(resultCode, msg, "telecom", networkType,
                                    2, duration, jsonObject, callback);
                        }
                    });
        } catch (Exception e) {
            // A synchronous throw from requestNetworkAuth becomes a -1 failure carrying the
            // exception message.
            finishRequest("-1", e.getMessage(), "telecom", networkType, 2, System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Login without a cached unicom code. It posts the -8 timeout, fetches an access code with
     * getAccesscode, then passes it to requestUnicomAuth with sendRequestMessage false, so one
     * timeout covers both calls and start carries over. No send event is logged for this first
     * call; requestUnicomAuth logs one.
     */
    private void requestUnicomToken(final int networkType, final AuthCallback callback) {
        unicomAccessCode = "";
        if (unicomConfig == null) {
            if (callback != null && !cancelled) {
                callback.onAuthFailed(buildResult("-3", "sdk_init_error", "unicom", networkType, 3, null));
            }
            if (eventReporter != null) {
                eventReporter.onEvent(LOGIN_TOKEN_RESPONSE_EVENT,
                        buildEventJson(false, "-3", "sdk_init_error", 0, UNICOM_NAME, networkType, callback));
            }
            return;
        }

        long timeout = SdkSettings2.getInstance().getUnicomTimeout();
        // Request type 3 makes handleResult log a timeout under the login-token event.
        LoginErrorInfo timeoutResult = buildResult("-8", "cu_request_time_out", "unicom", networkType, 3, null);
        sendMessageDelayed(TIMEOUT_WHAT, new PendingResult(callback, timeoutResult), timeout);

        final long start = System.currentTimeMillis();
        try {
            unicomHelper.getAccesscode(unicomConfig.appId, unicomConfig.appKey, new com.unicom.xiaowo.login.ResultListener() {
                @Override
                public void onResult(String result) {
                    String resultCode = "-1";
                    String resultDesc = null;
                    JSONObject jsonObject = null;

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            if ("0".equals(jsonObject.optString("resultCode"))) {
                                JSONObject data = (JSONObject) jsonObject.opt("resultData");
                                if (null != data && data.has("accessCode")) {
                                    unicomAccessCode = data.optString("accessCode");
                                    // On success, the timeout is left queued; requestUnicomAuth's
                                    // listener removes it when the token answer arrives.
                                    requestUnicomAuth(unicomAccessCode, networkType, start, false, callback);
                                    return;
                                }
                            }
                            resultCode = jsonObject.optString("resultCode");
                            resultDesc = jsonObject.optString("resultMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultDesc = "unknown";
                        }
                    } else {
                        resultDesc = "invalid_response";
                    }
                    unicomAccessCode = "";

                    // The responded check comes after parsing, so a late failure still clears the
                    // cached code but reports nothing.
                    if (responded) {
                        return;
                    }
                    if (timeoutHandler != null && timeoutHandler.hasMessages(TIMEOUT_WHAT)) {
                        timeoutHandler.removeMessages(TIMEOUT_WHAT);
                    }

                    finishRequest(resultCode, resultDesc,
                            "unicom", networkType, 3, System.currentTimeMillis() - start, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            // A synchronous throw removes the pending timeout, so the caller gets only this -1
            // failure and not a later -8.
            e.printStackTrace();
            if (timeoutHandler != null && timeoutHandler.hasMessages(TIMEOUT_WHAT)) {
                timeoutHandler.removeMessages(TIMEOUT_WHAT);
            }
            this.finishRequest("-1", e.getMessage(), "unicom", networkType, 3,
                    System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Exchanges a unicom access code for a login token with getToken. sendRequestMessage is true
     * when called directly with a cached code, so a fresh timeout is posted. It is false when
     * chained from requestUnicomToken, whose timeout is still pending. Cancellation or an earlier
     * timeout makes it drop the code and return quietly.
     */
    public void requestUnicomAuth(final String token,
                                  final int networkType,
                                  final long start,
                                  final boolean sendRequestMessage,
                                  final AuthCallback callback) {
        if (cancelled) {
            unicomAccessCode = "";
            return;
        }
        if (unicomConfig == null) {
            if (callback != null && !cancelled) {
                callback.onAuthFailed(buildResult("-3", "sdk_init_error", "unicom", networkType, 2, null));
            }
            if (eventReporter != null) {
                eventReporter.onEvent(
                        LOGIN_TOKEN_RESPONSE_EVENT,
                        buildEventJson(false, "-3", "sdk_init_error", System.currentTimeMillis() - start, UNICOM_NAME, networkType, callback));
            }
            unicomAccessCode = "";
            return;
        }

        // Reached when the timeout fired during the access-code call; the caller already has -8.
        if (responded) {
            unicomAccessCode = "";
            return;
        }

        if (sendRequestMessage) {
            long timeout = SdkSettings2.getInstance().getUnicomTimeout();
            // This timeout result is built with request type 3, while other failures in this
            // method use 2; eventNameFor and handleResult map both to the login-token event.
            LoginErrorInfo timeoutResult = buildResult("-8", "cu_request_time_out", "unicom", networkType, 3, null);
            sendMessageDelayed(TIMEOUT_WHAT, new PendingResult(callback, timeoutResult), timeout);
        }

        if (eventReporter != null) {
            eventReporter.onEvent(LOGIN_TOKEN_SEND_EVENT, buildRequestJson(UNICOM_NAME, networkType, callback));
        }
        try {
            unicomHelper.getToken(unicomConfig.appId, unicomConfig.appKey, token, new com.unicom.xiaowo.login.ResultListener() {
                @Override
                public void onResult(String result) {
                    // The code is consumed as soon as an answer arrives, even one that is then
                    // ignored because of a timeout.
                    unicomAccessCode = "";
                    if (responded) {
                        return;
                    }

                    if (timeoutHandler != null && timeoutHandler.hasMessages(TIMEOUT_WHAT)) {
                        timeoutHandler.removeMessages(TIMEOUT_WHAT);
                    }

                    String resultCode = "-1";
                    String resultDesc = "unknown";
                    long duration = System.currentTimeMillis() - start;
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            // Success needs resultCode "0" and resultData holding access_token.
                            // The other fields are optional: expires_in is stored as text and
                            // becomes "0" when absent.
                            if ("0".equals(jsonObject.optString("resultCode"))) {
                                JSONObject data = (JSONObject) jsonObject.opt("resultData");
                                if (null != data && data.has("access_token")) {
                                    String tokenValue = data.optString("access_token");

                                    Bundle params = new Bundle();
                                    params.putString("access_token", tokenValue);
                                    params.putString("net_type", "unicom");
                                    params.putString("expires_in", String.valueOf(data.optLong("expires_in")));
                                    params.putString("openId", data.optString("open_id"));
                                    params.putString("raw_result", result);
                                    sendMessage(1011, new PendingResult(callback, params));
                                    if (eventReporter != null) {
                                        eventReporter.onEvent(LOGIN_TOKEN_RESPONSE_EVENT,
                                                buildEventJson(true, null, null, duration,
                                                        UNICOM_NAME, networkType, callback));
                                    }
                                    return;
                                }
                                resultDesc = "invalid_response";
                            }
                            resultCode = jsonObject.optString("resultCode");
                            resultDesc = jsonObject.optString("resultMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultDesc = "invalid_response";
                    }
                    // Failures report the body's resultCode and resultMsg, or -1 with "unknown" if
                    // parsing threw, or "invalid_response" for an empty body.
                    finishRequest(resultCode, resultDesc,
                            "unicom", networkType, 2, duration, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous throw from getToken removes the pending timeout, so only this -1
            // failure reaches the caller.
            if (timeoutHandler != null && timeoutHandler.hasMessages(TIMEOUT_WHAT)) {
                timeoutHandler.removeMessages(TIMEOUT_WHAT);
            }
            finishRequest("-1", e.getMessage(),
                    "unicom", networkType, 2, System.currentTimeMillis() - start, null, callback);
        }
    }

    /**
     * Factory for a failure result. extra holds the parsed response body when there is one,
     * otherwise null.
     */
    private LoginErrorInfo buildResult(String errCode, String msg, String carrier, int networkType, int requestType, JSONObject extra) {
        LoginErrorInfo result = new LoginErrorInfo();
        result.carrier = carrier;
        result.networkType = networkType;
        result.errorCode = errCode;
        result.errorMsg = msg;
        result.requestType = requestType;
        result.extra = extra;
        return result;
    }

    /**
     * The three report helpers serve the checks made before any remote call. Each calls back at
     * once on the caller's thread unless cancelled, then logs a failure event with duration 0
     * under the event name it is given. This one reports -5.
     */
    private void reportCarrierDisabled(String carrier, int networkType, String eventName, int requestType, AuthCallback callback) {
        if (callback != null && !cancelled) {
            callback.onAuthFailed(buildResult("-5", "carrier_disable_error", carrier, networkType, requestType, null));
        }
        if (eventReporter != null) {
            eventReporter.onEvent(eventName,
                    buildEventJson(false, "-5", "carrier_disable_error", 0, carrier, networkType, callback));
        }
    }

    /**
     * Reports -6 when the carrier's settings require mobile data and the network type has none.
     */
    private void reportNoMobileData(String carrier, int networkType, String eventName, int requestType, AuthCallback callback) {
        if (callback != null && !cancelled) {
            callback.onAuthFailed(
                    buildResult("-6", "no_mobile_data_error", carrier, networkType, requestType, null));
        }
        if (eventReporter != null) {
            eventReporter.onEvent(eventName,
                    buildEventJson(false, "-6", "no_mobile_data_error", 0, carrier, networkType, callback));
        }
    }

    /**
     * Reports -7 when READ_PHONE_STATE is required but not granted.
     */
    private void reportNoPhonePermission(String carrier, int networkType, String eventName, int requestType, AuthCallback callback) {
        if (callback != null && !cancelled) {
            callback.onAuthFailed(
                    buildResult("-7", "no_read_phone_state_permission_error", carrier, networkType, requestType, null));
        }
        if (eventReporter != null) {

            eventReporter.onEvent(eventName,
                    buildEventJson(false, "-7", "no_read_phone_state_permission_error", 0, carrier, networkType, callback));
        }
    }

    /**
     * Funnel for failures found after a request was issued. The result goes to the handler as
     * 1012, so it reaches onAuthFailed on the main thread and only while not cancelled. The event
     * name comes from requestType, and the carrier name is mapped from the short form.
     */
    private void finishRequest(String code, String msg, String carrier, int networkType, int requestType, long duration, JSONObject extra, AuthCallback callback) {
        LoginErrorInfo result = buildResult(code, msg, carrier, networkType, requestType, extra);
        // If cancelled is set, nothing is posted, but the event below is still logged.
        this.sendMessage(1012, new PendingResult(callback, result));
        if (this.eventReporter != null) {
            String eventName = eventNameFor(requestType);
            String sdkName = carrierToSdkName(carrier);
            this.eventReporter.onEvent(eventName, this.buildEventJson(false, code, msg, duration, sdkName, networkType, callback));
        }

    }


    /**
     * Unknown names map to an empty string. A null carrier would throw NullPointerException from
     * the string switch.
     */
    private String carrierToSdkName(String carrier) {
        switch (carrier) {
            case "mobile":
                return MOBILE_NAME;
            case "telecom":
                return TELECOM_NAME;
            case "unicom":
                return UNICOM_NAME;
            default:
                return "";
        }
    }

    /**
     * Handler on the main looper, created with the object. Callbacks routed through it run on the
     * main thread regardless of the thread the SDK listener used.
     */
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // A message that gets through after cancel() is dropped here instead of reaching the
            // caller.
            if (cancelled) {
                return;
            }

            PendingResult r = null;
            // r stays null for a missing or foreign obj. The success and failure cases then do
            // nothing, while a timeout still marks the request as answered through handleResult.
            if (msg.obj != null && msg.obj instanceof PendingResult) {
                r = (PendingResult) msg.obj;
            }

            switch (msg.what) {
                case TIMEOUT_WHAT:
                    handleResult(r);
                    break;
                case 1011:
                    if (r != null && r.callback != null && r.payload instanceof Bundle) {
                        r.callback.onAuthSuccess((Bundle) r.payload);
                    }
                    break;
                case 1012:
                    if (r != null && r.callback != null && r.payload instanceof LoginErrorInfo) {
                        r.callback.onAuthFailed((LoginErrorInfo) r.payload);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs when the unicom timeout fires. It marks the request answered so later unicom listeners
     * return, drops the cached code, and fails the caller with the prebuilt -8 result. The logged
     * duration is the configured unicom timeout rather than a measured time.
     */
    private void handleResult(PendingResult pendingResult) {
        responded = true;
        unicomAccessCode = "";
        if (pendingResult != null && pendingResult.callback != null && pendingResult.payload instanceof LoginErrorInfo) {
            LoginErrorInfo loginResult = (LoginErrorInfo) pendingResult.payload;
            pendingResult.callback.onAuthFailed(loginResult);
            if (eventReporter != null) {
                String eventName = LOGIN_TOKEN_RESPONSE_EVENT;
                // Request type 1 is a number request; 2 and 3 both log as a login-token response.
                if (loginResult.requestType == 1) {
                    eventName = NUMBER_REQUEST_RESPONSE_EVENT;
                }
                long timeout = SdkSettings2.getInstance().getUnicomTimeout();
                eventReporter.onEvent(eventName, buildEventJson(false, loginResult.errorCode, loginResult.errorMsg, timeout, UNICOM_NAME, loginResult.networkType, pendingResult.callback));
            }
        }
    }

    /**
     * Posts to the main-thread handler unless cancelled. Message.obtain takes a message from the
     * shared pool, and a null obj is simply left unset.
     */
    public void sendMessage(int what, Object obj) {
        if (cancelled) {
            return;
        }

        Message message = Message.obtain();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        if (this.timeoutHandler != null) {
            this.timeoutHandler.sendMessage(message);
        }

    }

    /**
     * Same as sendMessage but delivered after delayMillis. Handler treats a negative delay as
     * zero.
     */
    public void sendMessageDelayed(int what, Object obj, long delayMillis) {
        if (cancelled) {
            return;
        }

        Message message = Message.obtain();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        if (this.timeoutHandler != null) {
            this.timeoutHandler.sendMessageDelayed(message, delayMillis);
        }

    }


    /**
     * Body of a response event. Callback extras come first, then result_value 1 or 0; error_code
     * and error_msg appear only on failure. Duration is in milliseconds, followed by the carrier
     * name, network type name and permission flag. Fixed fields are written after the extras, so
     * they overwrite an extra with the same key.
     */
    public JSONObject buildEventJson(boolean result, String error_code, String msg, long duration, String carrier, int networkType, AuthCallback callback) {
        JSONObject json = new JSONObject();
        try {
            this.appendExtras(callback, json);
            json.put("result_value", result ? 1 : 0);
            if (!result) {
                json.put("error_code", error_code);
                json.put("error_msg", msg);
            }

            json.put("duration", duration);
            json.put("carrier", carrier);
            json.put("network_type", this.networkTypeName(networkType));
            json.put("permission", this.getPhonePermission());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Body of a send event: the same fields as buildEventJson, minus the result, error and
     * duration fields.
     */
    public JSONObject buildRequestJson(String carrier, int networkType, AuthCallback callback) {
        JSONObject json = new JSONObject();
        try {
            this.appendExtras(callback, json);
            json.put("carrier", carrier);
            json.put("network_type", this.networkTypeName(networkType));
            json.put("permission", this.getPhonePermission());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }

    /**
     * Copies the keys of the callback's extra info into json as strings. Any exception is
     * swallowed, so a failure partway leaves the keys copied so far and the event is still sent.
     */
    private void appendExtras(AuthCallback callback, JSONObject json) {
        try {
            if (json != null && callback != null && callback instanceof ExtraInfoProvider) {
                JSONObject extra = ((ExtraInfoProvider) callback).getExtraInfo();
                if (extra != null) {
                    if (extra.length() > 0) {
                        Iterator<String> keys = extra.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            json.put(key, extra.getString(key));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Logs the detected carrier together with CarrierUtils' diagnostic text and the permission
     * flag. Without a reporter nothing happens, and a JSONException only prints its stack trace.
     */
    public void reportCarrier(String carrier) {
        if (this.eventReporter != null) {
            try {
                JSONObject log = new JSONObject();
                log.put("carrier", carrier);
                log.put("carrier_log", CarrierUtils.getCarrierLog(this.context));
                log.put("permission", this.getPhonePermission());
                this.eventReporter.onEvent("one_click_carrier_response", log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the network type name with CarrierUtils' network diagnostic text and the permission
     * flag, under the same conditions as reportCarrier.
     */
    public void reportNetworkType(int networkType) {
        if (this.eventReporter != null) {
            try {
                JSONObject log = new JSONObject();
                log.put("network", this.networkTypeName(networkType));
                log.put("network_log", CarrierUtils.getNetworkLog(this.context));
                log.put("permission", this.getPhonePermission());
                this.eventReporter.onEvent("one_click_network_response", log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1 when READ_PHONE_STATE is granted, else 0. It is checked afresh for each event, so a grant
     * during a flow shows up in later events.
     */
    private int getPhonePermission() {
        boolean hasPhoneStatePermission = PermissionUtils.hasPermission(this.context, "android.permission.READ_PHONE_STATE");
        return hasPhoneStatePermission ? 1 : 0;
    }

    /**
     * 1 is a number request. 2 is a token request, and 3 is the access-code step of a token login;
     * both log as token responses. Any other value yields an empty name.
     */
    private String eventNameFor(int requestType) {
        String eventName = "";
        switch (requestType) {
            case 1:
                eventName = "one_click_number_request_response";
                break;
            case 2:
            case 3:
                eventName = "one_click_login_token_response";
        }

        return eventName;
    }

    /**
     * Maps the CarrierUtils network code to the name written into events; for example, 3 becomes
     * "cellular&wifi". Unknown codes give an empty string.
     */
    private String networkTypeName(int networkTypeCode) {
        switch (networkTypeCode) {
            case 0:
                return "no_network";
            case 1:
                return "cellular";
            case 2:
                return "wifi";
            case 3:
                return "cellular&wifi";
            case -1:
                return "error";
            default:
                return "";
        }
    }


}
