package g.channel.union;

/**
 * A dialog the backend asks for after a request: its text, its buttons and their actions.
 */
public class TraceInfo {
    public String pageDesc;
    public String buttonDesc;
    public String buttonType;
    public int action;
    public String leftButtonDesc;
    public int leftButtonAction;
    public String rightButtonDesc;
    public int rightButtonAction;
    public String buttonStatus;
    public String findPwdUrl;
    public String returnUrl;
    public String showType;
    public String tipText;
}
