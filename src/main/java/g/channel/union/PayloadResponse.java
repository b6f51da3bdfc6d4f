/*
 * Wraps a typed payload in a BaseResponse3, copying the payload's error code and message once at
 * construction.
 */
package g.channel.union;

public class PayloadResponse<T extends UnionBaseResponse> extends BaseResponse3 {

    public T payload;

    public PayloadResponse(boolean success, int requestType, T payload) {
        super(success, requestType);
        this.payload = payload;
        this.errorCode = payload.errorCode;
        this.errorMsg = payload.errorMsg;
    }
}
