/*
 * Base for handlers that turn a platform OAuth result Bundle into a server call for one login or
 * one bind. Each constructor sets one task and nulls the other, and subclasses check their task
 * for null, so a handler built for login ignores onBind. Factory creates the handler for either
 * kind of task.
 */
package g.channel.union;

import android.os.Bundle;

abstract class SessionHandler {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  LoginTask loginSession;
  /**
   * Non-null only when the handler is built by the BindTask constructor; cancelBind in subclasses
   * sets it back to null.
   */
  BindTask bindSession;

  /****************************************************************************
   * CONSTRUCTORS
   ***************************************************************************/
  SessionHandler(BindTask bindSession) {
    this.bindSession = bindSession;
    this.loginSession = null;
  }

  SessionHandler(LoginTask loginSession) {
    this.loginSession = loginSession;
    this.bindSession = null;
  }

  /****************************************************************************
   * ABSTRACT METHODS  
   ***************************************************************************/
  abstract void onLogin(Bundle values);
  abstract void onBind(Bundle values);
  abstract void cancelLogin();
  abstract void cancelBind();

  /****************************************************************************
   * INNER CLASSES
   ***************************************************************************/
  static interface Factory {
    SessionHandler create(LoginTask session);
    SessionHandler create(BindTask session);
  }
}
