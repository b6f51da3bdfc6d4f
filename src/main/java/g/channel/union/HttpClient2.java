/*
 * Declares the HTTP operations an implementation provides. These are plain requests reporting a
 * BaseResponse3, plus queries, uploads, downloads, sync, delete and edit addressed by url, path
 * and remote path. Many operations come in pairs that differ only in the callback: an
 * ApiResultHandler, or a ResponseCallback2 typed to AuthResponse. uploadPaged alone reports a
 * TokenResponse. Every method returns void, so results arrive only through the callback.
 */
package g.channel.union;

import java.util.Map;

public interface HttpClient2 {
    void request(String url, ResponseCallback2<BaseResponse3> callback);

    /**
     * Unlike the one-argument form, this adds a request type and a string body.
     */
    void request(String url, int requestType, String content, ResponseCallback2<BaseResponse3> callback);

    void query(String url, Map params, ApiResultHandler callback);

    void query(String url, String path, String remotePath, Map params, ResponseCallback2<AuthResponse> callback);

    void upload(String url, String path, String remotePath, long offset, String fileId, Map metadata, ApiResultHandler callback);

    void download(String url, String path, String remotePath, long offset, String fileId, Map metadata, ApiResultHandler callback);

    void upload(String url, String path, String remotePath, String content, long offset, Map metadata, ResponseCallback2<AuthResponse> callback);

    /**
     * Same parameters as the earlier upload with fileId, except for the callback type. The
     * callback's static type picks the overload, so a bare null callback fails to compile because
     * it matches both.
     */
    void upload(String url, String path, String remotePath, long offset, String fileId, Map metadata, ResponseCallback2<AuthResponse> callback);

    void upload(String url, String path, String remotePath, long offset, Map metadata, ApiResultHandler callback);

    void upload(String url, String path, String remotePath, long offset, Map metadata, ResponseCallback2<AuthResponse> callback);

    void upload(String url, String path, String remotePath, String content, long offset, Map metadata, ApiResultHandler callback);

    void uploadDetailed(String url, String path, String remoteId, String name, String type, String description, String tag, long offset, String fileId, String token, Map<String, String> metadata, ApiResultHandler callback);

    void uploadFlagged(String url, String path, String remotePath, String fileId, boolean flag, boolean flag2, Map metadata, ResponseCallback2<AuthResponse> callback);

    void download(String url, String path, String remotePath, long offset, Map metadata, ApiResultHandler callback);

    void download(String url, String path, String remotePath, long offset, Map metadata, ResponseCallback2<AuthResponse> callback);

    void sync(String url, String path, String remotePath, long offset, Map metadata, ApiResultHandler callback);

    void sync(String url, String path, String remotePath, long offset, Map metadata, ResponseCallback2<AuthResponse> callback);

    void delete(String url, String path, String remotePath, long offset, Map metadata, ApiResultHandler callback);

    void delete(String url, String path, String remotePath, long offset, Map metadata, ResponseCallback2<AuthResponse> callback);

    void edit(String url, String path, String remotePath, long offset, Map metadata, ResponseCallback2<AuthResponse> callback);

    void uploadPaged(String url, String path, String remotePath, String fileId, String token, long offset, Map metadata, ResponseCallback2<TokenResponse> callback);
}
