// Stand-in for the maker's sign-in SDK: a request to the authorizing app or page.
package g.channel.union;

public class BaseAuthRequest {
    public String callerLocalEntry;
}
