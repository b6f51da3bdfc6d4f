/*
 * String keys, status words, result codes and a 15-second timeout shared as constants across the
 * payment code.
 */
package g.channel.union;

public interface PayKeys {
    String RESULT_CODE_SUCCESS = "9000";
    String RESULT_CODE_CANCELLED = "6001";
    String PAY_RESULT_KEY = "pay_result";
    String STATUS_SUCCESS = "success";
    String STATUS_ERROR = "error";
    int KEY_TIMEOUT_SECONDS = 15;
    String KEY_DATA = "data";
    String KEY_MESSAGE = "message";
    String ACCESS_TOKEN_KEY = "mobile_access_token";
    String PAY_REQUEST_DATA_KEY = "pay_request_data";
}
