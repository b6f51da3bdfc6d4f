/*
 * Forwards a phone-login result Bundle to the server for a login or a bind, whichever task the
 * handler was built with. onLogin or onBind reads the Bundle, creates a listener inner to the
 * task, and uploads the access token together with the secret. The cancel methods stop that
 * listener and drop the task, so later calls are ignored.
 */
package g.channel.union;

import android.os.Bundle;

public class PhoneLoginHandler extends SessionHandler {
  /**
   * These key-name fields hold the same strings that readBundle uses as literals.
   */
  String ACCESS_TOKEN = "access_token";

  String userIdKey = "user_id";

  String secretKey = "secret";

  String createdKey = "created";

  String EMAIL = "email";

  String PHONE = "phone";

  String phoneAccessKeyName = "phone_access_key";

  private String accessToken;

  private int userId;

  private String secret;

  private long created;

  private String email;

  private String phone;

  private String phoneAccessKey;

  private LoginTask.LoginListener loginListener;
  private BindTask.BindListener bindListener;

  PhoneLoginHandler(BindTask bindSession) {
    super(bindSession);
  }

  PhoneLoginHandler(LoginTask loginSession) {
    super(loginSession);
  }

  private void readBundle(Bundle values) {
    accessToken = values.getString("access_token");
    // getInt and getLong return 0 when the key is absent or holds another type, so userId and
    // created then default to 0.
    userId = values.getInt("user_id");
    secret = values.getString("secret");
    created = values.getLong("created");
    email = values.getString("email");
    phone = values.getString("phone");
    phoneAccessKey = values.getString("phone_access_key");
  }

  @Override
  void onLogin(Bundle values) {
    if (loginSession != null) {
      readBundle(values);
      loginListener = loginSession.new LoginListener();
      // Only accessToken and secret go to the server here, followed by 0L. The other fields read
      // from the Bundle stay on the handler.
      loginSession.session.upload(loginSession.clientKey, loginSession.platformName, accessToken,
          secret, 0L, null, loginListener);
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
      bindSession.session.upload(bindSession.clientKey, bindSession.platformName, accessToken,
          secret, 0L, null, bindListener);
    }
  }

  @Override
  void cancelLogin() {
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

  static class Factory implements SessionHandler.Factory {
    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.LoginTask)
     */
    @Override
    public SessionHandler create(LoginTask session) {
      return new PhoneLoginHandler(session);
    }

    /* (non-Javadoc)
     * @see g.channel.union.SessionHandler.Factory#create(g.channel.union.BindTask)
     */
    @Override
    public SessionHandler create(BindTask session) {
      return new PhoneLoginHandler(session);
    }
  }
}
