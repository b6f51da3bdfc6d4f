// Stand-in for the maker's sign-in SDK: the answer to a request; errorCode 0 is success, -2 cancelled.
package g.channel.union;

public class BaseAuthResponse {
    public static final int ERROR_CANCEL = -2;

    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == ERROR_CANCEL;
    }
}
