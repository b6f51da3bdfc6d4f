/*
 * Forwards an OAuth token result to the server for whichever login or bind task the handler was
 * created with. onLogin or onBind reads access_token, expires_in, uid and refresh_token, and turns
 * expires_in into a long expiry. It then calls the task's session.download with the token, the
 * expiry and a listener inner to that task. The cancel methods stop that listener and drop the
 * task, so a later onLogin or onBind is ignored.
 */
package g.channel.union;

import android.os.Bundle;

class TokenHandler extends SessionHandler {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  private String accessToken;
  private String expiresIn;
  private String refreshToken;
  private String uid;
  private long expireTime;

  private LoginTask.LoginListener loginListener;
  private BindTask.BindListener bindListener;
  
  
  /*****************************************************************************
   * CONSTRUCTORS  
   ****************************************************************************/
  TokenHandler(BindTask bindSession) {
    super(bindSession);
  }

  TokenHandler(LoginTask loginSession) {
    super(loginSession);
  }


  private void readBundle(Bundle values) {
    accessToken = values.getString("access_token");
    expiresIn = values.getString("expires_in");
    uid = values.getString("uid");
    refreshToken = values.getString("refresh_token");
    // expires_in arrives as a string and is converted with 0L given as the fallback argument. uid
    // and refreshToken are read, but only the token and the expiry are sent.
    expireTime = ParseUtils.toLong(expiresIn, 0L);
  }


  /*****************************************************************************
   * SUPERCLASS METHODS  
   ****************************************************************************/
  /* (non-Javadoc)
   * @see g.channel.union.SessionHandler#onLogin(android.os.Bundle)
   */
  @Override
  void onLogin(Bundle values) {
    if (loginSession != null) {
      readBundle(values);
      loginListener = loginSession.new LoginListener();
      // Login and bind differ only in the task and listener used. Both pass the task's
      // platformName, unlike QzoneHandler's login, which passes a fixed name.
      loginSession.session.download(loginSession.clientKey, loginSession.platformName, accessToken, expireTime, null, loginListener);
    }
  }

  /* (non-Javadoc)
   * @see g.channel.union.SessionHandler#onBind(android.os.Bundle)
   */
  @Override
  void onBind(Bundle values) {
    if (bindSession != null) {
      readBundle(values);
      bindListener = bindSession.new BindListener();
      bindSession.session.download(bindSession.clientKey, bindSession.platformName, accessToken, expireTime, null, bindListener);
    }
  }

  @Override
  void cancelLogin() {
    // Cancelling before onLogin has run finds no listener, but loginSession is still cleared, so a
    // later onLogin sends nothing.
    if (loginListener != null) {
      loginListener.cancel();
      loginListener = null;
    }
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

  
  /*****************************************************************************
   * INNER CLASSES
   ****************************************************************************/
  static class Factory implements SessionHandler.Factory {
    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.LoginTask)
     */
    @Override
    public SessionHandler create(LoginTask session) {
      return new TokenHandler(session);
    }

    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.BindTask)
     */
    @Override
    public SessionHandler create(BindTask session) {
      return new TokenHandler(session);
    }
  }
}
