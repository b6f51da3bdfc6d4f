/*
 * Session credentials for a user. The constructor fixes the base type to 10 and leaves openId and
 * clientKey for callers to assign.
 */
package g.channel.union;

public class UnionSessionInfo extends UnionBaseResponse {
    public String accessToken;
    public String clientKey;
    public int expiresIn;
    public String openId;
    public String refreshToken;
    public String userId;

    public UnionSessionInfo(String userId, String accessToken, String refreshToken, int expiresIn) {
        super(10);
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }
}
