package g.channel.union;

/**
 * The answer that names a dialog's buttons.
 */
public class ButtonResponse {
    public String code;
    public TraceInfo data = new TraceInfo();
    public String msg;
}
