/*
 * Receives the account-info answer, a PayloadResponse around a UnionAccountInfo, through
 * onAccountInfo.
 */
package g.channel.union;

/**
 * Callback of the account-info request.
 */
public abstract class TaskCallbackLegacy extends PayloadRequest<PayloadResponse<UnionAccountInfo>, UnionAccountInfo> {
    public abstract void onAccountInfo(PayloadResponse<UnionAccountInfo> response);
}
