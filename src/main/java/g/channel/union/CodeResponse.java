/*
 * Adds a code string and a platform name; the int code passed in goes to the base class.
 */
package g.channel.union;

public class CodeResponse extends BaseResponse3 {

    public String code;
    public String platformName;

    public CodeResponse(boolean success, int code) {
        super(success, code);
    }
}
