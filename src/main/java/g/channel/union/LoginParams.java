/*
 * A plain holder whose setters are called one by one before the object is sent on. No field is
 * checked or defaulted here, so a value never set reads as null for strings and 0 for numbers. For
 * example, a missing passport uid reads as 0.
 */
package g.channel.union;

/**
 * What the game server's login needs from a finished panel login (AccountHelper fills it,
 * ChannelLoginService sends it).
 */
public class LoginParams {
    /**
     * The platform channel the login came through, null until set.
     */
    private String channelId;
    private int userType;
    private long userId;
    /**
     * The session token the game server checks, kept as given.
     */
    private String token;
    private String loginWay;
    private long passportUid;
    private int ageType;
    /**
     * This field can be read but has no setter in this class.
     */
    private String data;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(String loginWay) {
        this.loginWay = loginWay;
    }

    public long getPassportUid() {
        return passportUid;
    }

    public void setPassportUid(long passportUid) {
        this.passportUid = passportUid;
    }

    public int getAgeType() {
        return ageType;
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }

    public String getData() {
        return data;
    }
}
