// Stand-in for the maker's sign-in SDK: the authorization request (scope, state) and its answer (an auth code).
package g.channel.union;

public class AuthModel {
    public static class BaseAuthRequest extends g.channel.union.BaseAuthRequest {
        public String scope;
        public String state;
    }

    public static class Response extends BaseAuthResponse {
        public String authCode;
        public String state;
    }
}
