/*
 * Holds one cashdesk response: a request id, a status code, sections for config, user, extra,
 * order and result data, and warnings. Every section starts non-null.
 */
package g.channel.union;

import java.util.ArrayList;

public class CashdeskResponse {

    public String requestId;
    public int code;
    public AliPayChannel config = new AliPayChannel();
    public ResponseInfo userInfo = new ResponseInfo();
    public BalanceChannel extraInfo = new BalanceChannel();
    public OrderInfo orderInfo = new OrderInfo();
    public ArrayList<String> warnings =new ArrayList<>();
    public ResultInfo resultInfo = new ResultInfo();
}
