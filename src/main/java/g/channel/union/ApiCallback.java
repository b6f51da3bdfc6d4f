package g.channel.union;

/**
 * Callback of a passport request: success, a verification step the server asks for (error codes
 * 1101 to 1103), or failure with the error code.
 */
public abstract class ApiCallback<T extends BaseResponse3> extends ResponseCallback2<T> {

    @Override
    public void onResult(T response) {
        if (response.success) {
            onSuccess(response);
        } else if (response.isPaymentError()) {
            onCheckRequired(response);
        } else {
            onFailure(response, response.errorCode);
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(T response, int errorCode);

    public void onCheckRequired(T response) {
        onFailure(response, response.errorCode);
    }
}
