package g.channel.union;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;

import java.util.ArrayList;

/**
 * The answer to trade_query: the trade's state, the result page's settings and the buttons.
 */
public class TradeQueryResponse {
    public String code;
    public DeskConfig deskConfig = new DeskConfig();
    public ArrayList<TTCJPayDiscount> discounts = new ArrayList<>();
    public MerchantInfo merchantInfo = new MerchantInfo();
    public String msg;
    public TradeInfo payConfig = new TradeInfo();
    public ArrayList<PayMethodItem> payMethods = new ArrayList<>();
    public TraceInfo traceInfo = new TraceInfo();
    public SecurityInfo userInfo = new SecurityInfo();
}
