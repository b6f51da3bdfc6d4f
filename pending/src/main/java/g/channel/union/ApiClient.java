package g.channel.union;

import java.util.Map;

public interface ApiClient {
    int DEFAULT_TIMEOUT = 30;
    /**
     * Success is 1001, which is the same value as BaseResponse3.CODE_1001 and not CODE_0.
     */
    int SUCCESS_CODE = 1001;

    void get(String url, String path, String token, int requestId, String requestType, Map<String, String> params, ResponseHandler<CodeResponse> responseHandler);

    void get(String url, String path, String token, int requestId, Map params, UnionRequestBase base);

    void post(String url, String path, String token, String content, String requestType, Map<String, String> params, ResponseHandler<CodeResponse> responseHandler);

    void post(String url, String path, String token, String content, Map<String, String> params, ResponseHandler<CodeResponse> responseHandler);

    /**
     * requestId comes before path here but after token in the get at 279, so swapping int
     * positions still compiles with wrong meaning.
     */
    void post(String url, int requestId, String path, String token, String content, Map<String, String> params, ResponseHandler<CodeResponse> responseHandler);

    void post(String url, String path, Map params, AbstractUserInfoRequest userInfoRequest);

    void post(String url, int requestId, Map params, AbstractUserInfoRequest userInfoRequest);

    /**
     * requestId is a boxed Integer and may be null. This overload differs from the one at 289 only
     * in the type of the third argument.
     */
    void post(String url, String path, Integer requestId, AbstractUserInfoRequest userInfoRequest);

    void request(String url, int requestId, String path, String token, Map<String, String> params, ResponseHandler<CodeResponse> responseHandler);

    void fetchHeaders(Map<String, String> headers, ResponseHandler<ConfirmResponse> responseHandler);

    void get(String url, Map<String, String> headers, ResponseHandler<CodeResponse> responseHandler);

    void get(String url, int requestId, Map<String, String> params, RequestListener listener);

    void requestInit(String url, String path, String token, String content, Map<String, String> params, ResponseHandler<CodeResponse> responseHandler);

    void postUpload(String url, String path, String token, int requestId, TaskCallbackLegacy callback);
}
