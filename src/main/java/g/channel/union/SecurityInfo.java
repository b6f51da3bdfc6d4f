package g.channel.union;

/**
 * The wallet user's account state: real name, password, bind urls.
 */
public class SecurityInfo {
    public String authStatus;
    public String authUrl;
    public String bindUrl;
    public String certificateNum;
    public String certificateType;
    public String declineUrl;
    public String findPwdUrl;
    public String linkUrl;
    public String realNameUrl;
    public String identityType;
    public String mName;
    public String mid;
    public String mobile;
    public PassParamsInfo passParams = new PassParamsInfo();

    public static class PassParamsInfo {
        public ExtInfo ext = new ExtInfo();

        public static class ExtInfo {
            public String extJson;
            public String redirectUrl;
        }
        public boolean isNeedUnionPass;
        public String redirectUrl;
    }
    public int payIdState;
    public String pwdStatus;
    public boolean redirectBind;
    public String uid;
    public int uidType;
}
