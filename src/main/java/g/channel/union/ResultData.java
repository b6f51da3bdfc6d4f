/*
 * Holds the outcome of a request in public fields; the constructor creates a TraceInfo so
 * extraInfo starts out non-null.
 */
package g.channel.union;

public class ResultData {
    public boolean success;
    public String code;
    public String msg;
    public String bizCode;
    public String bizMsg;
    public String bankNo;
    public TraceInfo extraInfo;
    public boolean redirectBind;
    public int stepIndex;
    public int stepCount;
    public String token;

    public ResultData() {
        extraInfo = new TraceInfo();
    }
}
