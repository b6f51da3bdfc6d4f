package g.channel.union;

/**
 * Where SimpleRequestTask hands the account info, or why it could not be had.
 */
public interface AccountInfoCallback {
    void notifyPayloadSuccess(PayloadResponse<UnionAccountInfo> response);

    void notifyFailure(LoginErrorInfo errInfo);
}
