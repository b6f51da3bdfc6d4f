package g.channel.union;

/**
 * The answer to a request that sent an SMS code.
 */
public class SmsResponse {
    public String code;
    public String errorDesc;
    public String errorTitle;
    public TraceInfo extraInfo = new TraceInfo();
    public String msg;
}
