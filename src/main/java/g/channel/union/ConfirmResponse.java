/*
 * Adds a flag telling whether a confirmation step is needed.
 */
package g.channel.union;

public class ConfirmResponse extends BaseResponse3 {
    public boolean needConfirm;

    public ConfirmResponse(boolean success, int code) {
        super(success, code);
    }
}
