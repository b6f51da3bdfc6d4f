package g.channel.union;

public class ResultInfo {
    public String code;
    public ProcessInfo processInfo = new ProcessInfo();    // 结构体数据
    public ExtraInfo extraInfo = new ExtraInfo();
    public String errorDesc;
    public String errorTitle;
    public String msg;
}
