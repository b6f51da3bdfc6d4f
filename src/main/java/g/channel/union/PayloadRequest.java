package g.channel.union;

/**
 * Callback of a request whose response carries a payload of type P.
 */
public abstract class PayloadRequest<R extends PayloadResponse<P>, P extends UnionBaseResponse> extends AccountCallback<R> {
}
