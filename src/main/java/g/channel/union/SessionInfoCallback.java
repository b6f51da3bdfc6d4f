package g.channel.union;

/**
 * Where ScopedRequestTask hands the session info for its scope, or why it could not be had.
 */
public interface SessionInfoCallback {
    void notifyPayloadSuccess(PayloadResponse<UnionSessionInfo> response);

    void notifyFailure(LoginErrorInfo errInfo);
}
