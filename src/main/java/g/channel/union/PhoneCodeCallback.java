package g.channel.union;

/**
 * Callback of an SMS code request (SendCodeTask): success goes to onSendSuccess, a failure to
 * onSendError with the request's params as response, a verification the server asks for (1101 to
 * 1103) to onNeedConfirm, which by default counts as a failure.
 */
public class PhoneCodeCallback extends ApiCallback<BaseResponse3> {

    @Override
    public void onSuccess(BaseResponse3 response) {
        onSendSuccess((PayloadResponse<SendCodeParams>) response);
    }

    @Override
    public void onFailure(BaseResponse3 response, int errorCode) {
        onSendError((PayloadResponse<SendCodeParams>) response, errorCode);
    }

    @Override
    public void onCheckRequired(BaseResponse3 response) {
        onNeedConfirm(response);
    }

    public void onNeedConfirm(BaseResponse3 response) {
        onFailure(response, response.errorCode);
    }

    public void onSendSuccess(PayloadResponse<SendCodeParams> response) {
    }

    public void onSendError(PayloadResponse<SendCodeParams> response, int code) {
    }
}
