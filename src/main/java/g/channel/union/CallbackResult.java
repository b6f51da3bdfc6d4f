package g.channel.union;

/**
 * A finished request's response together with the callback it goes to.
 */
public class CallbackResult {
    public final ResponseCallback2 callback;
    public final BaseResponse3 response;

    public CallbackResult(ResponseCallback2 callback, BaseResponse3 response) {
        this.callback = callback;
        this.response = response;
    }
}
