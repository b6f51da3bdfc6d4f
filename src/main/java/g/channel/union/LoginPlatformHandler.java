/*
 * Routes channel login and bind requests to per-channel providers through a process-wide
 * singleton. init must run first: it initializes the account SDK with AccountSdkConfig, sets
 * package and app names on two channels, and registers the one-click login manager that the Mobile
 * case looks up later. login and bind register a new provider in ServiceRegistry for each request
 * and fetch it straight back to start the flow. login wraps the caller's callback through
 * LoginManager.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.ugame.sdk.module.account.login.impl.TTServiceImpl;

import org.json.JSONObject;

public class LoginPlatformHandler implements ChannelLoginApi {

  /**
   * Created eagerly, so getInstance always returns this one handler.
   */
  private static final LoginPlatformHandler INSTANCE = new LoginPlatformHandler();

  private BaseLoginProvider platformHandler;

  public static LoginPlatformHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void init(Context context) {
    AccountSdk.init(new AccountSdkConfig(context));
    LoginChannel.Aweme.setPackageName(LoginConstants.UiConfig.awemePlatformId);
    LoginChannel.Toutiao.setPackageName(LoginConstants.UiConfig.toutiaoPlatformId);
    LoginChannel.Aweme.setAppName(LoginConstants.UiConfig.awemePlatformKey);
    LoginChannel.Toutiao.setAppName(LoginConstants.UiConfig.toutiaoPlatformKey);
    // Registered under the Cancelable key and later cast back to OneClickLoginManager in the
    // Mobile login case, so that key must keep holding this type.
    ServiceRegistry.register(Cancelable.class, new OneClickLoginManager(context, buildEventConfig()));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void login(Activity activity, final LoginChannel platform,
      @NonNull final LoginPlatform.LoginCallback callback) {
    switch (platform) {
      case Aweme:
        // A new provider is built for each login from the current application and channel, then
        // fetched back from the registry to start.
        ServiceRegistry.register(AuthLoginProvider.class,
            new DouyinLoginPlatform(activity.getApplication(), platform));
        ServiceRegistry.get(AuthLoginProvider.class)
            .start(activity,
                LoginManager.getInstance().createLoginCallback(activity, platform, callback));
        break;
      case Toutiao:
        ServiceRegistry.register(TTAuthService.class,
            new TTServiceImpl(activity.getApplication(), platform));
        ServiceRegistry.get(TTAuthService.class)
            .start(activity,
                LoginManager.getInstance().createLoginCallback(activity, platform, callback));
        break;
      // Mobile is the carrier's one-click login. Visitor does nothing here, so the callback is not
      // invoked for it.
      case Mobile:
        ((OneClickLoginManager) ServiceRegistry.get(Cancelable.class)).requestLoginToken(new OneClickAuthorizer(activity,
            LoginManager.getInstance().createLoginCallback(activity, platform, callback)));
        break;
      case Visitor:
        break;
      default:
        // Any channel not handled above only shows a toast and never calls the callback.
        Toast.makeText(activity, "功能还未实现,请稍等...", Toast.LENGTH_SHORT)
            .show();
        break;
    }
  }

  @Override
  public void bind(Activity activity, LoginChannel platform, LoginPlatform.BindCallback callback) {
    // Binding passes the raw BindCallback without the LoginManager wrapper; Visitor and Mobile do
    // nothing, and channels with no case fall through without a toast.
    switch (platform) {
      case Aweme:
        ServiceRegistry.register(LoginStarter.class,
            new DouyinBindLogin(activity.getApplication(), platform));
        ServiceRegistry.get(LoginStarter.class)
            .startWithCallback(activity, callback);
        break;
      case Toutiao:
        ServiceRegistry.register(TTAuthService.class,
            new TTServiceImpl(activity.getApplication(), platform));
        ServiceRegistry.get(TTAuthService.class)
            .startWithCallback(activity, callback);
        break;
      case Visitor:
      case Mobile:
        break;

    }
  }

  /**
   * Builds the one-click login's event config from three id and key pairs in LoginConstants and
   * forwards its events unchanged to AppLog.
   */
  private EventConfig buildEventConfig() {
    return new EventConfig()
        .setClientKeys(LoginConstants.UiConfig.cmAppId, LoginConstants.UiConfig.cmAppKey)
        .setShareKeys(LoginConstants.UiConfig.cuAppId, LoginConstants.UiConfig.cuAppKey)
        .setAppKeys(LoginConstants.UiConfig.ctAppId, LoginConstants.UiConfig.ctAppKey)
        .setEventCallback(new EventCallback() {
          @Override
          public void onEvent(String event, JSONObject args) {
            AppLog.onEventV3(event, args);
          }
        });
  }
}
