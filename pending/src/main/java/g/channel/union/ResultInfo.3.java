package g.channel.union;

public class ResultInfo {
    public String code;
    public String desc;
    public String extra;
    public String msg;
    public String mobile;
}
