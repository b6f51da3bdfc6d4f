/*
 * Turns an authorization-code result Bundle into a server call for a login or a bind, whichever
 * task the handler was built with. The owning LoginTask or BindTask creates it through Factory in
 * onComplete and calls onLogin or onBind once. That call reads auth_code, state and
 * grantedPermissions, creates a listener inner to the task, and sends the code through the task's
 * session. The cancel methods cancel the stored listener and drop the task reference, so a later
 * onLogin or onBind does nothing.
 */
package g.channel.union;

import android.os.Bundle;

public class AuthCodeHandler extends SessionHandler {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  private String authCode;
  private String state;
  private String grantedPermissions;
  
  private LoginTask.LoginListener loginListener;
  private BindTask.BindListener bindListener;

  /*****************************************************************************
   * CONSTRUCTORS  
   ****************************************************************************/  
  AuthCodeHandler(BindTask bindSession) {
    super(bindSession);
  }

  AuthCodeHandler(LoginTask loginSession) {
    super(loginSession);
  }


  /**
   * Each getString gives null when its key is absent, and a null authCode is passed on unchanged
   * to the session call.
   */
  private void readBundle(Bundle values) {
    authCode = values.getString("auth_code");
    state = values.getString("state");
    grantedPermissions = values.getString("grantedPermissions");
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
      // With forceLogin set, the code goes through session.query, which takes the code as its
      // first argument. Otherwise it goes through upload, with the code third and 0L in the fourth
      // slot.
      if (loginSession.forceLogin) {
        loginSession.session.query(authCode, loginSession.clientKey, loginSession.platformName, null, loginListener);
      } else {
        loginSession.session.upload(loginSession.clientKey, loginSession.platformName, authCode, 0L, null, loginListener);
      }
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
      bindSession.session.upload(bindSession.clientKey, bindSession.platformName, authCode, 0L, null, bindListener);
    }
  }

  @Override
  void cancelLogin() {
    // Both steps are guarded or idempotent, so a second cancelLogin is harmless. Nulling
    // loginSession also makes a later onLogin skip its body.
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
      return new AuthCodeHandler(session);
    }

    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.BindTask)
     */
    @Override
    public SessionHandler create(BindTask session) {
      return new AuthCodeHandler(session);
    }
  }
}
