/*
 * Runs a Douyin open-platform authorization and hands the resulting auth code, or the failure
 * message, to a BindCallback without exchanging the code itself. A constructor builds
 * entryCallback, which forwards results to the static loginCallback. startWithCallback initializes
 * the SDK with a client key, creates the API object, stores the caller's callback, registers
 * entryCallback on DouyinEntryActivity and then sends the request through authorize(). Because
 * loginCallback and loginPlatform are static, the latest start call and the latest constructor
 * apply to every instance.
 */
package g.channel.union;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.ralrino.sdk.module.account.login.ui.DouyinEntryActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

/**
 * 抖音授权，将授权码或错误信息回调给调用方
 */
public class DouyinBindLogin implements LoginStarter {

    private HttpClient2 passportApi;
    /**
     * Static, so shared by all instances; assigned only in startWithCallback and read by
     * entryCallback when DouyinEntryActivity reports back. This class never clears it.
     */
    private static LoginPlatform.BindCallback loginCallback;

    private static final String TAG = "account-platform";

    private TiktokOpenApi tiktokApi;
    /**
     * Static as well: each constructor overwrites it, so initClientKey uses whichever platform was
     * set last.
     */
    private static LoginChannel loginPlatform;
    String callerEntry = DouyinEntryActivity.class.getName();
    private String scope = "user_info";

    private static final String noValue = "-1";

    public DouyinBindLogin(@NonNull Application context) {
        passportApi = ServiceFactory.createSubscriptionService(context);
        // The one-argument form fixes the channel to Aweme.
        loginPlatform = LoginChannel.Aweme;
        entryCallback = new DouyinEntryActivity.LoginCallback() {
            @Override
            public void onAuthCodeReceived(String code) {
                if (loginCallback != null) {
                    loginCallback.onSuccess(code);
                }
            }

            @Override
            public void onAuthFinished(String errmsg, int errorCode, boolean cancel) {
                if (loginCallback != null) {
                    loginCallback.onFailed(errmsg);
                }
            }
        };
    }

    /**
     * Same as the first constructor except the channel comes from platform; if that is null,
     * initClientKey falls back to uiText3.
     */
    public DouyinBindLogin(@NonNull Application context, LoginChannel platform) {
        passportApi = ServiceFactory.createSubscriptionService(context);
        loginPlatform = platform;
        entryCallback = new DouyinEntryActivity.LoginCallback() {
            @Override
            public void onAuthCodeReceived(String code) {
                if (loginCallback != null) {
                    loginCallback.onSuccess(code);
                }
            }

            @Override
            public void onAuthFinished(String errmsg, int errorCode, boolean cancel) {
                if (loginCallback != null) {
                    loginCallback.onFailed(errmsg);
                }
            }
        };
    }

    public DouyinEntryActivity.LoginCallback entryCallback;

    // 用平台的 client key 初始化抖音开放平台 SDK，没有时使用默认配置
    private boolean initClientKey() {
        TikTokOpenConfig config = null;
        if (loginPlatform != null && !TextUtils.isEmpty(loginPlatform.getAppName())) {
            config = new TikTokOpenConfig(loginPlatform.getAppName());
        } else if (!TextUtils.isEmpty(LoginConstants.UiConfig.uiText3)) {
            config = new TikTokOpenConfig(LoginConstants.UiConfig.uiText3);
        }
        // init is attempted only when a key was found. For example, an empty platform app name
        // with a non-empty uiText3 uses uiText3; with both empty this returns false and no SDK
        // call is made.
        return config != null && TikTokOpenApiFactory.init(config);
    }

    @Override
    public void startWithCallback(Activity mActivity, LoginPlatform.BindCallback cb) {
        DouyinEntryActivity.targetClass = mActivity.getClass();
        boolean init = initClientKey();
        if (!init) {
            // The toast and the failure report both need the app context, so without it this
            // failure is silent. cb is not called on this path, so the caller gets neither
            // onSuccess nor onFailed.
            if (SdkCoreData.getInstance().getAppContext() != null) {
                ToastUtils.show(SdkCoreData.getInstance().getAppContext(),"初始化失败");
                LoginMonitor.reportAuthLoginFail(-1, noValue, "初始化失败", "douyin", "passport_less_key");
            }
            return;
        }
        if (entryCallback != null) {
            tiktokApi = TikTokOpenApiFactory.create(mActivity, 1);
            // The callback is stored and entryCallback registered before authorize(), so a result
            // coming back through DouyinEntryActivity finds both in place. The boolean from
            // authorize() is ignored.
            loginCallback = cb;
            DouyinEntryActivity.callback = entryCallback;
            authorize();
        }

    }

    private boolean authorize() {
        Authorization.Request request = new Authorization.Request();
        request.scope = this.scope;
        request.state = "ww";
        request.callerLocalEntry = callerEntry;
        if (tiktokApi != null) {
            if (tiktokApi.isAppSupportAuthorization()) {
                return tiktokApi.authorize(request);
            } else {
                return tiktokApi.authorize(request);
            }
        } else {
            // Reached only if create returned null; cb is not told of the failure.
            ToastUtils.show(SdkCoreData.getInstance().getAppContext(),"授权失败");
        }
        return false;
    }
}
