/*
 * Payload request base whose subclasses receive a UnionSessionInfo result through onSessionInfo.
 */
package g.channel.union;

public abstract class UnionRequestBase extends PayloadRequest<PayloadResponse<UnionSessionInfo>, UnionSessionInfo> {
    public abstract void onSessionInfo(PayloadResponse<UnionSessionInfo> response);
}
