/*
 * Wraps an integer status code with an optional error message or JSON payload; only a code of zero
 * counts as success, and any other code, including ERROR_CODE_UNKNOWN, counts as failure.
 */
package g.channel.union;

import org.json.JSONObject;

public class RequestResult {
    private final int code;
    private String errorMessage;
    private JSONObject data;

    public RequestResult(int code) {
        this.code = code;
    }

    /**
     * Keeps only the throwable's message, so a null throwable leaves errorMessage null.
     */
    public RequestResult(int code, Throwable throwable) {
        this.code = code;
        if (throwable != null) {
            errorMessage = throwable.getMessage();
        }
    }

    public RequestResult(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public RequestResult(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }


    public boolean isSuccess() {
        return code == 0;
    }
}
