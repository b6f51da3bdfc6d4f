/*
 * Base for a platform account-binding flow. It receives the platform's OAuth outcome, reports it
 * and, on success, hands the result Bundle to a SessionHandler that forwards the credentials to
 * the server. The handler is chosen by looking up platformName in platformFactories. Its server
 * reply comes back to a BindListener, which ends in dispatchBindSuccess or dispatchBindFailure, or
 * first asks the user to confirm and then retries. cancelBind reaches only the handler created by
 * the latest onComplete.
 */
package g.channel.union;

import android.content.Context;
import android.os.Bundle;

public abstract class BindTask extends BasePlatformAuth implements BindCallback {
  /****************************************************************************
   * MEMBER VARIABLES
   ***************************************************************************/
  boolean customParams;
  
  private SessionHandler bindHandler;

  /****************************************************************************
   * CONSTRUCTORS
   ***************************************************************************/
  public BindTask(Context context, String clientKey, String platformName) {
    super(context, clientKey, platformName);
    customParams = false;
  }

  public BindTask(Context context, String clientKey, String platformName, boolean tUseSSO) {
    super(context, clientKey, platformName);
    customParams = tUseSSO;
  }

  /****************************************************************************
   * IMPLEMENTED METHODS
   ***************************************************************************/
  @Override
  public void onComplete(Bundle values) {
    // Reports status 1 for a completed callback, then builds a new handler each time. If no
    // factory is registered for platformName, no handler is made and neither dispatch method ever
    // runs.
    AccountEventReporter.reportOauthCallbackWithScene(platformName, "bind",
            1, null, null, false, null);
    SessionHandler.Factory factory = platformFactories.get(platformName);
    if (factory != null) {
      bindHandler = factory.create(this);
      bindHandler.onBind(values);
    }
  }

  @Override
  public void onError(LoginErrorInfo errInfo) {
    // Status 0 is reported with the error code, the message and the cancelled flag before the
    // failure, converted by toResult, is dispatched.
    AccountEventReporter.reportOauthCallbackWithScene(platformName, "bind",
            0, errInfo.errorCode, errInfo.errorMsg, errInfo.cancelled, null);
    dispatchBindFailure(toResult(errInfo));
  }

  /****************************************************************************
   * EXTENDED METHODS
   ***************************************************************************/
  public void cancelBind() {
    // Only the handler from the most recent onComplete is stored, so an earlier one that was
    // replaced there is not reached by this call.
    if (bindHandler != null) {
      bindHandler.cancelBind();
      bindHandler = null;
    }
  }

  /****************************************************************************
   * PUBLIC METHODS
   ***************************************************************************/

  public void setCustomParams(boolean tUseSSO) {
    customParams = tUseSSO;
  }

  /****************************************************************************
   * INNER CLASSES
   ***************************************************************************/
  class BindListener extends ApiResultHandler {

    @Override
    public void onDialogTips(final AuthResponse authResult, final String dialogTitle, final String dialogMsg, final String authCode) {
      // On confirm the same authCode is uploaded again with a fresh AccountCallback that is kept
      // in no field. cancelBind cancels only the handler's BindListener, so it does not reach this
      // retry.
      BindTask.this.showConfirmDialog(authResult, dialogTitle, dialogMsg, authCode, new BindCallback.ConfirmListener() {
        @Override
        public void onConfirm() {
          // the user confirmed: authorize again with the same code
          BindTask.this.session.upload(BindTask.this.clientKey, BindTask.this.platformName, authCode, 0L, null, null, new AccountCallback() {
            @Override
            public void onResponse(BaseResponse3 response) {
              onSuccess((AuthResponse)response);
            }

            @Override
            public void onResponseError(BaseResponse3 response, int errCode) {
              // The error code is dropped: only the response, cast to AuthResponse, reaches
              // dispatchBindFailure.
              onFailure((AuthResponse)response, errCode);
            }

            public void onSuccess(AuthResponse response) {
              BindTask.this.dispatchBindSuccess(response);
            }

            public void onFailure(AuthResponse response, int errCode) {
              BindTask.this.dispatchBindFailure(response);
            }
          });
        }
      });
    }

    @Override
    public void onSuccess(AuthResponse response) {
      BindTask.this.dispatchBindSuccess(response);
    }

    @Override
    public void onFailure(AuthResponse response) {
      BindTask.this.dispatchBindFailure(response);
    }
  }
}
