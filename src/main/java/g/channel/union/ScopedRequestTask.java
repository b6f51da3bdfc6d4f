/*
 * Runs a scoped session-info request once the platform OAuth step completes. onComplete takes
 * access_token and net_type from the Bundle, builds a UnionRequestBase callback, and calls api.get
 * with the scope, timeout and extra map set through setParams. Success goes to
 * notifyPayloadSuccess; errors go to notifyFailure after toSessionInfoError. A volatile cancelled
 * flag, set by cancel, is checked on entry to onComplete and onError and again just before the
 * request is sent.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public abstract class ScopedRequestTask extends RequestTask implements SessionInfoCallback {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  private Context mContext;
  protected ApiClient api;

  private volatile UnionRequestBase callback;
  private volatile boolean cancelled;
  
  private String accessToken;
  private String netType;
  private String scope;
  private Map extraParams;
  private int timeout;
  
  /****************************************************************************
   * CONSTRUCTOR
   ***************************************************************************/
  public ScopedRequestTask(Context context) {
    // The application context is stored, not the context that was passed in.
    mContext = context.getApplicationContext();
    api = ServiceFactory.createRequestService(mContext);
    cancelled = false;
    // scope starts empty and timeout at 0 until setParams is called; extraParams stays null until
    // then.
    scope = "";
    timeout = 0;
  }
  
  
  
  /****************************************************************************
   * IMPLEMENTED METHODS
   ***************************************************************************/
  public void setParams(String scope, int timeout, Map extra) {
    // These values are read only in onComplete, so setParams must run before the OAuth callback
    // arrives to have any effect.
    this.scope = scope;
    this.timeout = timeout;
    this.extraParams = extra;
  }
  
  @Override
  public final void onComplete(Bundle values) {
    if (cancelled) {
      return;
    }
    
    readBundle(values);
    
    callback = new UnionRequestBase() {
      @Override
      public void onResponse(BaseResponse3 response) {
        onSessionInfo((PayloadResponse) response);
      }
      
      @Override
      public void onSessionInfo(PayloadResponse<UnionSessionInfo> response) {
        ScopedRequestTask.this.notifyPayloadSuccess(response);
      }
      
      @Override
      public void onResponseError(PayloadResponse<UnionSessionInfo> errResponse, int errCode) {
        ScopedRequestTask.this.notifyFailure(ScopedRequestTask.this.toSessionInfoError(errResponse, netType));
      }
    };
    // cancel sets the flag before reading callback, and this method writes callback before reading
    // the flag. Both fields are volatile, so a concurrent cancel either stops the request here or
    // cancels the callback just built.
    if (cancelled) {
      return;
    }
    api.get(accessToken, netType, scope, timeout, extraParams, callback);
  }

  @Override
  public final void onError(LoginErrorInfo errInfo) {
    if (cancelled) {
      return;
    }
    reportError(errInfo);
    notifyFailure(errInfo);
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
