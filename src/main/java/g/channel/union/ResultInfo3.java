/*
 * A plain result record: code, message, description, extra text and a mobile number.
 */
package g.channel.union;

public class ResultInfo3 {
    public String code;
    public String desc;
    public String extra;
    public String msg;
    public String mobile;
}
