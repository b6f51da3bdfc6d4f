/*
 * Response envelope: code and msg start null, data starts as an empty PayResponseData.
 */
package g.channel.union;

public class PayResponse {

    public String code;
    public String msg;
    public PayResponseData data = new PayResponseData();

}
