/*
 * Handles the token result from an OAuth callback for a login or bind task, whichever the handler
 * was built with. It reads openid, access_token and expires_in, converts the expiry to a long, and
 * sends the token and expiry through the task's session.download. The reply goes to a listener
 * inner to that task. Cancelling stops that listener and clears the task, so repeat or late calls
 * do nothing.
 */
package g.channel.union;

import android.os.Bundle;

class QzoneHandler extends SessionHandler {
  /************************************************************
   * MEMBER VARIABLES
   ***********************************************************/
  private String openId;
  private String accessToken;
  private String expiresIn;
  private long expireTime;

  private LoginTask.LoginListener loginListener;
  private BindTask.BindListener bindListener;

  /************************************************************
   * CONSTRUCTORS
   ***********************************************************/
  QzoneHandler(LoginTask session) {
    super(session);
  }

  QzoneHandler(BindTask session) {
    super(session);
  }

  private void readBundle(Bundle values) {
    openId = values.getString("openid");
    accessToken = values.getString("access_token");
    expiresIn = values.getString("expires_in");
    // expires_in is read as a string, not a long, and is given to ParseUtils.toLong with 0L as its
    // fallback argument.
    expireTime = ParseUtils.toLong(expiresIn, 0L);
  }

  /************************************************************
   * SUPERCLASS METHODS
   ***********************************************************/
  @Override
  void onLogin(Bundle values) {
    if (loginSession != null) {
      readBundle(values);
      loginListener = loginSession.new LoginListener();
      // Login sends the fixed platform name qzone_sns, whereas onBind sends the task's
      // platformName.
      loginSession.session.download(loginSession.clientKey, "qzone_sns", accessToken, expireTime,
          null, loginListener);
    }
  }

  @Override
  void onBind(Bundle values) {
    if (bindSession != null) {
      readBundle(values);
      bindListener = bindSession.new BindListener();
      bindSession.session.download(bindSession.clientKey, bindSession.platformName, accessToken,
          expireTime, null, bindListener);
    }
  }

  @Override
  void cancelLogin() {
    if (loginListener != null) {
      loginListener.cancel();
      loginListener = null;
    }
    // Nulling loginSession makes a later onLogin skip its body, because that body is guarded by a
    // null check. This holds even if no listener was ever created.
    loginSession = null;
  }

  @Override
  void cancelBind() {
    if (bindListener != null) {
      bindListener.cancel();
      bindListener = null;
    }
    bindSession = null;
  }

  /************************************************************
   * INNER CLASSES
   ***********************************************************/
  static class Factory implements SessionHandler.Factory {
    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.LoginTask)
     */
    @Override
    public SessionHandler create(LoginTask session) {
      return new QzoneHandler(session);
    }

    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.BindTask)
     */
    @Override
    public SessionHandler create(BindTask session) {
      return new QzoneHandler(session);
    }
  }
}
