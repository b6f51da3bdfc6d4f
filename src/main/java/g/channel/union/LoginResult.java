/*
 * Three outcomes of a login attempt: success, failure or cancellation.
 */
package g.channel.union;

public enum LoginResult {
    /**
     * 成功
     */
    SUCCESS,
    /**
     * 失败
     */
    FAILED,
    /**
     * 取消
     */
    CANCEL
}
