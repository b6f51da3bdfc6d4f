package g.channel.union;

/**
 * Callback of an account request: onResponse for a success, onResponseError with the error code
 * otherwise.
 */
public abstract class AccountCallback<T extends BaseResponse3> extends ResponseCallback2<T> {

    @Override
    public void onResult(T response) {
        if (response.success) {
            onResponse(response);
        } else {
            onResponseError(response, response.errorCode);
        }
    }

    public abstract void onResponse(BaseResponse3 response);

    public abstract void onResponseError(T response, int errorCode);
}
