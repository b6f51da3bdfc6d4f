package g.channel.union;

public class ApiResult {

    public String code;
    public String msg;
    /**
     * Starts as an empty DialogInfo, so a fresh instance never holds null here.
     */
    public DialogInfo info = new DialogInfo();
}
