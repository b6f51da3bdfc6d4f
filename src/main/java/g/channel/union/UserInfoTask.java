/*
 * Fetches user info after the platform OAuth step completes. onComplete reads access_token and
 * net_type, builds an AbstractUserInfoRequest callback, and calls api.post. Replies reach
 * notifyUserInfoSuccess, or notifyUserInfoFailure after toUserInfoError; OAuth errors are reported
 * and then passed to notifyUserInfoFailure. cancel raises a volatile flag that is checked on entry
 * to onComplete and onError, and it cancels any callback already created.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class UserInfoTask extends RequestTask implements UserInfoCallback {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  private Context mContext;
  protected ApiClient api;

  private volatile AbstractUserInfoRequest callback;
  private volatile boolean cancelled;

  private String accessToken;
  private String netType;

  /****************************************************************************
   * CONSTRUCTOR
   ***************************************************************************/
  public UserInfoTask(Context context) {
    mContext = context.getApplicationContext();
    api = ServiceFactory.createRequestService(mContext);
    cancelled = false;
  }



  /****************************************************************************
   * IMPLEMENTED METHODS
   ***************************************************************************/
  @Override
  public final void onComplete(Bundle values) {
    if (cancelled) {
      return;
    }

    readBundle(values);

    callback = new AbstractUserInfoRequest() {
      @Override
      public void onResponse(BaseResponse3 response) {
        // The cast expects a UserInfoResponse2; any other response type throws ClassCastException.
        onUserInfo((UserInfoResponse2) response);
      }

      public void onUserInfo(UserInfoResponse2 response) {
        UserInfoTask.this.notifyUserInfoSuccess(response);
      }

      @Override
      public void onResponseError(UserInfoResponse2 errResponse, int errCode) {
        UserInfoTask.this.notifyUserInfoFailure(UserInfoTask.this.toUserInfoError(errResponse, netType));
      }
    };
    // The flag is checked again after the callback is built, so a cancel that arrived meanwhile
    // either stops the call here or has already cancelled this callback.
    if (cancelled) {
      return;
    }
    // The third argument is an explicit null Integer; the cast selects the post overload that
    // takes an Integer.
    api.post(accessToken, netType, (Integer) null, callback);
  }

  @Override
  public final void onError(LoginErrorInfo errInfo) {
    if (cancelled) {
      return;
    }
    reportError(errInfo);
    notifyUserInfoFailure(errInfo);
  }
  
  
  
  /****************************************************************************
   * EXTENDED METHODS
   ***************************************************************************/
  public void cancel() {
    cancelled = true;
    
    if (callback != null) {
      callback.cancel();
    }
  }

  @Override
  public JSONObject getExtraJson() {
    // Returning null means no extra JSON is supplied.
    return null;
  }


  /****************************************************************************
   * HELPER METHODS
   ***************************************************************************/
  private void readBundle(Bundle values) {
    accessToken = values.getString("access_token");
    netType = values.getString("net_type");
  }
}
