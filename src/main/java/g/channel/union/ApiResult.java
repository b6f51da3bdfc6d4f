package g.channel.union;

public class ApiResult {

    public String code;
    public String msg;
    /**
     * Starts as an empty TraceInfo, so a fresh instance never holds null here.
     */
    public TraceInfo info = new TraceInfo();
}
