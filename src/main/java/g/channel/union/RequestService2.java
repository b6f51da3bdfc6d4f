/*
 * Implements ApiClient by turning each request overload into a task object from a matching
 * factory, then starting that task at once. The stored context goes first and the remaining
 * arguments follow in the same order. Nothing is returned or kept, so results reach the caller
 * only through the callback handed to the task. Overloads that share a name are told apart only by
 * their parameter types, and those types pick the task class.
 */
package g.channel.union;

import com.bytedance.common.utility.Logger;

import android.content.Context;

import java.util.Map;

class RequestService2 implements ApiClient {
    /**
     * Stored exactly as passed in and shared by every task this instance creates.
     */
    private Context mContext;

    RequestService2(final Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public void post(String url, String tag, Integer size, AbstractUserInfoRequest cb) {
        SendTaskSimple.create(mContext, url, tag, size, cb).start();
    }

    @Override
    public void get(String url, String from, Map to, AbstractUserInfoRequest cb) {
        SendTaskSimple.create(mContext, url, from, to, cb).start();
    }

    @Override
    public void post(String url, int size, Map headers, AbstractUserInfoRequest cb) {
        SendTaskSimple.create(mContext, url, size, headers, cb).start();
    }

    @Override
    public void get(String url, String code, String from, int size, Map to, UnionRequestBase cb) {
        SendTaskWithMap.create(mContext, url, code, from, size, to, cb).start();
    }

    @Override
    public void postUpload(String url, String content, String contentType, int size, TaskCallbackLegacy cb) {
        SendTaskWithCallback.create(mContext, url, content, contentType, size, cb).start();
    }

    @Override
    public void postWithProgress(String url, int size, Map<String, String> headers, ApiCallback cb) {
        SendCodeTask.create(mContext, url, size, headers, cb).start();
    }

    @Override
    public void post(String url, int size, String code, String from, Map<String, String> to, ApiCallback<CodeResponse> cb) {
        SendTaskSocial.create(mContext, url, size, code, from, to, cb).start();
    }

    @Override
    public void get(String url, String code, String from, String param, Map<String, String> headers, ApiCallback<CodeResponse> cb) {
        AuthorizeOnlyTask.create(mContext, url, code, from, param, headers, cb).start();
    }

    @Override
    public void get(String url, String code, String from, int size, String param, Map<String, String> headers, ApiCallback<CodeResponse> cb) {
        MobileBindAuthorizeTask.create(mContext, url, code, from, size, param, headers, cb).start();
    }

    @Override
    public void put(String url, String from, String to, String size, Map<String, String> headers, ApiCallback<CodeResponse> cb) {
        CodeRequestTask.create(mContext, url, from, to, size, headers, cb).start();
    }

    @Override
    public void get(String url, Map<String, String> params, ApiCallback<CodeResponse> cb) {
        VisitorAuthorizeTask.create(mContext, url, params, cb).start();
    }

    @Override
    public void post(String url, int size, String from, String to, String param, Map<String, String> headers, ApiCallback<CodeResponse> cb) {
        MobileVisitorUpgradeTask.create(mContext, url, size, from, to, param, headers, cb).start();
    }

    @Override
    public void get(String url, String code, String from, String to, String param, Map<String, String> headers, ApiCallback<CodeResponse> cb) {
        MobileVisitorOneUpgradeTask.create(mContext, url, code, from, to, param, headers, cb).start();
    }

    @Override
    public void fetchHeaders(Map<String, String> params, ApiCallback<ConfirmResponse> cb) {
        CheckVisitorUpgradeTask.create(mContext, params, cb).start();
    }
}
