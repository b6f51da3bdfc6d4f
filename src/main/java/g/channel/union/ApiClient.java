package g.channel.union;

import java.util.Map;

public interface ApiClient {
    int DEFAULT_TIMEOUT = 30;
    /**
     * Success is 1001, which is the same value as BaseResponse3.CODE_1001 and not CODE_0.
     */
    int SUCCESS_CODE = 1001;

    void post(String url, String path, Integer requestId, AbstractUserInfoRequest userInfoRequest);

    void get(String url, String path, Map params, AbstractUserInfoRequest userInfoRequest);

    void post(String url, int requestId, Map params, AbstractUserInfoRequest userInfoRequest);

    void get(String url, String path, String token, int requestId, Map params, UnionRequestBase base);

    void postUpload(String url, String path, String token, int requestId, TaskCallbackLegacy callback);

    /** Sends an SMS code (SendCodeTask). */
    void postWithProgress(String mobile, int type, Map<String, String> params, ApiCallback callback);

    /** Logs in with mobile and SMS code (SendTaskSocial). */
    void post(String mobile, int type, String code, String scope, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Exchanges a platform's auth code (AuthorizeOnlyTask). */
    void get(String platform, String platformAppId, String code, String scope, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Binds a mobile by SMS code to a platform profile (MobileBindAuthorizeTask). */
    void get(String mobile, String code, String profileKey, int codeType, String scope, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Carrier one-click authorize (CodeRequestTask). */
    void put(String from, String token, String channel, String scope, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Visitor authorize (VisitorAuthorizeTask). */
    void get(String scope, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Visitor upgrade by mobile and SMS code (MobileVisitorUpgradeTask). */
    void post(String mobile, int type, String code, String scope, String token, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Visitor upgrade by one-click token (MobileVisitorOneUpgradeTask). */
    void get(String from, String token, String channel, String scope, String visitorToken, Map<String, String> params, ApiCallback<CodeResponse> callback);

    /** Whether the account is a visitor that can be upgraded (CheckVisitorUpgradeTask). */
    void fetchHeaders(Map<String, String> params, ApiCallback<ConfirmResponse> callback);
}
