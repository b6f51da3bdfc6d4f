/*
 * Adds a public tag and a private token with getter and setter to BaseResponse3; both stay null
 * until assigned.
 */
package g.channel.union;

public class TaggedResponse extends BaseResponse3 {

    private String token;
    public String tag;

    public TaggedResponse(boolean success, int requestType) {
        super(success, requestType);
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String str) {
        this.token = str;
    }
}
