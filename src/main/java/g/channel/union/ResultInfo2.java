/*
 * A result record with code, message, error title and description, and nested process and extra
 * info.
 */
package g.channel.union;

public class ResultInfo2 {
    public String code;
    /**
     * Created non-null, like extraInfo, so readers need no null check.
     */
    public ProcessInfo processInfo = new ProcessInfo();    // 结构体数据
    public CashierResult.ExtraInfo extraInfo = new CashierResult.ExtraInfo();
    public String errorDesc;
    public String errorTitle;
    public String msg;
}
