/*
 * Carries a user id, access and refresh tokens and an expiry; the only constructor fixes the base
 * type to 10 and leaves nickname unset.
 */
package g.channel.union;

public class UnionAccountInfo extends UnionBaseResponse {
    public String accessToken;
    public int expiresIn;
    public String nickname;
    public String refreshToken;
    public String userId;

    public UnionAccountInfo(String userId, String accessToken, String refreshToken, int expiresIn) {
        super(10);
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }
}
