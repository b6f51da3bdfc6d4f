/*
 * Base for a platform login flow that mirrors BindTask. The OAuth callback is reported, a
 * SessionHandler picked by platformName forwards the result Bundle to the server, and a
 * LoginListener turns the server reply into dispatchLoginSuccess or dispatchLoginFailure. The
 * flags set through the constructors and setters are read by the handlers; forceLogin, for
 * example, makes AuthCodeHandler call query instead of upload. onComplete and onError are final,
 * so subclasses cannot change this routing.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

public abstract class LoginTask extends BasePlatformAuth implements LoginCallback {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  boolean customParams;
  boolean useSso;
  boolean useWebLogin;
  boolean forceLogin;
  
  private SessionHandler authHandler;

  /****************************************************************************
   * CONSTRUCTORS
   ***************************************************************************/
  public LoginTask(Context context, String clientKey, String platformName) {
    // This form leaves useSso, useWebLogin and forceLogin at their default value of false.
    super(context, clientKey, platformName);
    customParams = false;
  }

  public LoginTask(Context context, String clientKey, String platformName, boolean useWebLogin, boolean useSso) {
    super(context, clientKey, platformName);
    // Passing the two flags through this constructor also sets customParams to true.
    customParams = true;
    this.useWebLogin = useWebLogin;
    this.useSso = useSso;
  }


  /****************************************************************************
   * IMPLEMENTED METHODS
   ***************************************************************************/

  @Override
  public final void onComplete(Bundle values) {
    AccountEventReporter.reportOauthCallbackWithScene(platformName, "login",
            1, null, null, false, null);
    SessionHandler.Factory factory = platformFactories.get(platformName);
    if (factory != null) {
      // A fresh handler replaces any previous one. With no factory for platformName, nothing is
      // sent and no dispatch happens.
      authHandler = factory.create(this);
      authHandler.onLogin(values);
    }
  }

  @Override
  public final void onError(LoginErrorInfo errInfo) {
    AccountEventReporter.reportOauthCallbackWithScene(platformName, "login",
            0, errInfo.errorCode, errInfo.errorMsg, errInfo.cancelled, null);
    dispatchLoginFailure(toResult(errInfo));
  }

  /****************************************************************************
   * EXTENDED METHODS
   ***************************************************************************/
  public void cancelLogin() {
    if (authHandler != null) {
      authHandler.cancelLogin();
      authHandler = null;
    }
  }

  /****************************************************************************
   * PUBLIC METHODS
   ***************************************************************************/

  public void setCustomParams(boolean tUseSSO) {
    // Only customParams changes here; useSso is set separately through setUseSso.
    customParams = tUseSSO;
  }

  public void setUseSso(boolean useSso) {
    this.useSso = useSso;
  }

  public void setUseWebLogin(boolean useWebLogin) {
    this.useWebLogin = useWebLogin;
  }

  public void setForceLogin(boolean forceLogin) {
    this.forceLogin = forceLogin;
  }

  /****************************************************************************
   * INNER CLASSES
   ***************************************************************************/
  public class LoginListener extends AccountCallback {
    protected LoginListener() {
    }

    @Override
    public void onResponseError(BaseResponse3 response, int errCode) {
      // errCode is not passed on. A response that is not an AuthResponse makes the cast throw
      // ClassCastException.
      onFailure((AuthResponse)response, errCode);
    }

    @Override
    public void onResponse(BaseResponse3 response) {
      onSuccess((AuthResponse)response);
    }

    public void onSuccess(AuthResponse response) {
      dispatchLoginSuccess(response);
    }

    public void onFailure(AuthResponse response, int errCode) {
      dispatchLoginFailure(response);
    }
  }
}
