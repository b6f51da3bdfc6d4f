/*
 * Posts an account-info request after the platform OAuth step completes. onComplete reads
 * access_token and net_type, wraps the reply in a TaskCallbackLegacy, and calls api.postUpload
 * with the appId given at construction and REQUEST_TYPE 1. Replies end in notifyPayloadSuccess, or
 * in notifyFailure after toAccountInfoError. cancel sets a volatile flag and cancels any callback
 * already built; the same flag also silences onError.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

public abstract class SimpleRequestTask extends RequestTask implements AccountInfoCallback {
  /****************************************************************************
   * STATIC VARIABLES
   ***************************************************************************/
  private static final int REQUEST_TYPE = 1;
  
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  private Context mContext;
  protected ApiClient api;

  private volatile TaskCallbackLegacy callback;
  private volatile boolean cancelled;
  
  private String accessToken;
  private String netType;
  private String appId;
  
  /****************************************************************************
   * CONSTRUCTOR
   ***************************************************************************/
  public SimpleRequestTask(Context context, String appId) {
    mContext = context;
    api = ServiceFactory.createRequestService(mContext);
    cancelled = false;
    this.appId = appId;
  }
  
  
  
  /****************************************************************************
   * IMPLEMENTED METHODS
   ***************************************************************************/
  @Override
  public void onComplete(Bundle values) {
    // Once the task is cancelled, a late OAuth result is dropped before any field is read.
    if (cancelled) {
      return;
    }
    
    readBundle(values);
    
    callback = new TaskCallbackLegacy() {
      @Override
      public void onResponse(BaseResponse3 response) {
        onAccountInfo((PayloadResponse) response);
      }
      
      @Override
      public void onAccountInfo(PayloadResponse<UnionAccountInfo> response) {
        SimpleRequestTask.this.notifyPayloadSuccess(response);
      }
      
      @Override
      public void onResponseError(PayloadResponse<UnionAccountInfo> errResponse, int errCode) {
        // The error is built from the reply and from the netType read during this same onComplete
        // call.
        SimpleRequestTask.this.notifyFailure(SimpleRequestTask.this.toAccountInfoError(errResponse, netType));
      }
    };
    
    // A cancel that ran before callback was set is seen here, and nothing is sent.
    if (cancelled) {
      return;
    }
    
    api.postUpload(accessToken, netType, appId, REQUEST_TYPE, callback);
  }

  /**
   * onComplete and onError are not final here, so a subclass may override them and bypass the
   * cancelled checks.
   */
  @Override
  public void onError(LoginErrorInfo errInfo) {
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
    // The flag is set before callback is read. Because onComplete writes callback before it checks
    // the flag, a cancel that overlaps onComplete is caught by one side or the other.
    cancelled = true;
    
    if (callback != null) {
      callback.cancel();
    }
  }
  
  
  /****************************************************************************
   * HELPER METHODS
   ***************************************************************************/
  private void readBundle(Bundle values) {
    // Absent keys give null values, which are sent to postUpload unchanged.
    accessToken = values.getString("access_token");
    netType = values.getString("net_type");
  }
}
