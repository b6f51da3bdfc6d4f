/*
 * Contract for the authorization client: it probes whether the host app is present and capable,
 * and it starts authorization through the app, a local entry activity, a host URL or a web
 * activity.
 */
package g.channel.union;

import android.content.Intent;

/**
 * 授权客户端接口
 */
public interface AuthApi {
    /**
     * 跳转到授权主应用
     * @param request 授权请求
     */
    boolean authorizeViaApp(AuthModel.BaseAuthRequest request);
    boolean isAppInstalled();
    boolean isAuthAvailable();
    boolean isApiSupported(int api);
    boolean isSignatureValid();
    int getSdkVersion();
    /**
     * 通过本地入口Activity发起授权
     * @param request 授权请求
     * @param callback 结果回调
     */
    boolean authorizeViaEntry(AuthModel.BaseAuthRequest request, BaseAuthResponse callback);
    boolean launchIntent(Intent intent, AuthEventHandler resultHandler);
    /**
     * authorize returns true once some path has started; in AppAuthorizer it tries the app first
     * and then the web activity.
     */
    boolean authorize(AuthModel.BaseAuthRequest request);
    boolean authorizeViaHost(AuthModel.BaseAuthRequest request);
    boolean authorizeViaActivity(AuthModel.BaseAuthRequest request);
}
