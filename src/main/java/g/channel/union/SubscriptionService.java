/*
 * Implements HttpClient2 by building one task per call from a matching factory, always passing the
 * stored context first, then starting it. Numeric sizes and task ids arrive as long and are turned
 * into decimal strings with String.valueOf before they reach the factory, so 42L becomes "42" and
 * -1L becomes "-1". Results come back through either a ResponseCallback2 typed by the response
 * class or an ApiResultHandler. That callback type, together with the parameter list, decides
 * which task class and factory run.
 */
package g.channel.union;

import android.content.Context;

import java.util.Map;

class SubscriptionService implements HttpClient2 {
    /**
     * Package-visible and not final, so other code in this package can swap the context used by
     * later calls.
     */
    Context mContext;

    public SubscriptionService(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public void request(String url, ResponseCallback2<BaseResponse3> cb) {
        // The shortest form takes only a URL and a callback and is answered with a BaseResponse3.
        BaseResponseTask.create(mContext, url, cb).start();
    }

    @Override
    public void request(String url, int size, String code, ResponseCallback2<BaseResponse3> cb) {
        BaseResponseTask.create(mContext, url, size, code, cb).start();
    }

    @Override
    public void upload(String url, String code, String tag, long size, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthResponseTask.createUpload(mContext, url, code, tag, String.valueOf(size), headers, cb).start();
    }

    @Override
    public void download(String url, String code, String from, long size, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthResponseTask.createDownload(mContext, url, code, from, String.valueOf(size), headers, cb).start();
    }

    @Override
    public void upload(String url, String code, String from, String message, long size, Map headers, ResponseCallback2<AuthResponse> cb) {
        // Same as the upload above, plus an extra message string placed before the size in the
        // factory call.
        AuthResponseTask.createExtendedUpload(mContext, url, code, from, message, String.valueOf(size), headers, cb).start();
    }

    @Override
    public void sync(String url, String code, String from, long size, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthResponseTask.createSync(mContext, url, code, from, String.valueOf(size), headers, cb).start();
    }

    @Override
    public void delete(String url, String code, String from, long size, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthChangeTask.createDelete(mContext, url, code, from, String.valueOf(size), headers, cb).start();
    }

    @Override
    public void edit(String url, String code, String from, long size, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthChangeTask.createEdit(mContext, url, code, from, String.valueOf(size), headers, cb).start();
    }

    /**
     * The two booleans are passed through unchanged, and this overload has no size to convert.
     */
    @Override
    public void uploadFlagged(String url, String method, String contentType, String key, boolean status, boolean result, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthResponseTask.createFlaggedUpload(mContext, url, method, contentType, key, status, result, headers, cb).start();
    }

    /**
     * No size or id here, so nothing is converted.
     */
    @Override
    public void query(String url, String msg, String contentType, Map headers, ResponseCallback2<AuthResponse> cb) {
        AuthResponseTask.createQuery(mContext, url, msg, contentType, headers, cb).start();
    }

    @Override
    public void upload(String url, String method, String contentType, long taskId, String extra, Map headers, ResponseCallback2<AuthResponse> cb) {
        ExtraRequestTask.createUpload(mContext, url, method, contentType, String.valueOf(taskId), extra, headers, cb).start();
    }

    @Override
    public void upload(String url, String method, String contentType, long taskId, String extra, Map headers, ApiResultHandler handler) {
        // The parameters match the upload above; only the ApiResultHandler callback type selects
        // the handler-based factory.
        ExtraRequestTask.createHandlerUpload(mContext, url, method, contentType, String.valueOf(taskId), extra, headers, handler).start();
    }

    @Override
    public void download(String url, String method, String contentType, long taskId, String extra, Map headers, ApiResultHandler handler) {
        ExtraRequestTask.createHandlerDownload(mContext, url, method, contentType, String.valueOf(taskId), extra, headers, handler).start();
    }

    @Override
    public void upload(String url, String method, String contentType, long taskId, Map headers, ApiResultHandler handler) {
        // Without the extra string, this upload goes to HandlerRequestTask rather than
        // ExtraRequestTask.
        HandlerRequestTask.createUpload(mContext, url, method, contentType, String.valueOf(taskId), headers, handler).start();
    }

    @Override
    public void download(String url, String method, String contentType, long taskId, Map headers, ApiResultHandler handler) {
        HandlerRequestTask.createDownload(mContext, url, method, contentType, String.valueOf(taskId), headers, handler).start();
    }

    @Override
    public void upload(String url, String method, String contentType, String extra1, long taskId, Map headers, ApiResultHandler handler) {
        // extra1 comes before the task id, and the factory call keeps that same order.
        HandlerRequestTask.createExtendedUpload(mContext, url, method, contentType, extra1, String.valueOf(taskId), headers, handler).start();
    }

    @Override
    public void sync(String url, String method, String contentType, long taskId, Map headers, ApiResultHandler handler) {
        HandlerRequestTask.createSync(mContext, url, method, contentType, String.valueOf(taskId), headers, handler).start();
    }

    @Override
    public void uploadDetailed(String method, String imei, String id, String extra1, String extra2, String contentType, String url, long taskId, String boundary, String filePath, Map<String, String> headers, ApiResultHandler handler) {
        // Unlike the other calls, the URL is not first here; all twelve arguments keep their
        // declared order after the context, and only the task id is converted to a string.
        HandlerRequestTask.createFullUpload(mContext, method, imei, id, extra1, extra2, contentType, url, String.valueOf(taskId), boundary, filePath, headers, handler).start();

    }

    @Override
    public void delete(String url, String method, String contentType, long taskId, Map headers, ApiResultHandler handler) {
        // A delete with a handler goes to its own task class, HandlerDeleteTask.
        HandlerDeleteTask.create(mContext, url, method, contentType, String.valueOf(taskId), headers, handler).start();
    }

    @Override
    public void query(String url, Map headers, ApiResultHandler handler) {
        HandlerQueryTask.create(mContext, url, handler).start();
    }

    @Override
    public void uploadPaged(String url, String method, String contentType, String id, String extra, long taskId, Map headers, ResponseCallback2<TokenResponse> cb) {
        // The task id is converted and placed after the id and extra strings, and the response is
        // typed as TokenResponse.
        TokenRequestTask.create(mContext, url, method, contentType, id, extra, String.valueOf(taskId), headers, cb).start();
    }
}
