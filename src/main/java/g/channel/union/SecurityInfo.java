/*
 * A Serializable account-state record. Raw server values are mapped to enums by the two getters,
 * and any value outside the known set maps to UNKNOWN.
 */
package g.channel.union;

/**
 * The wallet user's account state: real name, password, bind urls.
 */
public class SecurityInfo implements java.io.Serializable {
    public String authStatus;
    public String authUrl;
    public String bindUrl;
    public String certificateNum;
    public String certificateType;
    public String declineUrl;
    public String findPwdUrl;
    public String linkUrl;
    public String identityType;
    public String mName;
    public String mid;
    public String mobile;
    /**
     * Created non-null, with a non-null ext inside, so nested reads need no checks.
     */
    public PassParamsInfo passParams = new PassParamsInfo();

    public static class PassParamsInfo implements java.io.Serializable {
        public ExtInfo ext = new ExtInfo();

        public static class ExtInfo implements java.io.Serializable {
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

    /** pay_id_state: 1 new user, 2 known user back, 3 real name without card, 4 phone to rebind. */
    public enum PayIdState { PAY_ID_STATE_ONE, PAY_ID_STATE_TWO, PAY_ID_STATE_THREE, PAY_ID_STATE_FOUR, UNKNOWN }

    public enum PwdStatus { PWD_STATUS_POSITIVE, PWD_STATUS_NEGATIVE, UNKNOWN }

    public PayIdState getPayIdStateType() {
        // Depends on enum order: 3 gives values()[2], which is PAY_ID_STATE_THREE, while 0 or 5
        // gives UNKNOWN.
        return payIdState >= 1 && payIdState <= 4 ? PayIdState.values()[payIdState - 1] : PayIdState.UNKNOWN;
    }

    public PwdStatus getPwdStatusType() {
        // Only "1" and "0" are recognised. A null or any other string gives UNKNOWN.
        return "1".equals(pwdStatus) ? PwdStatus.PWD_STATUS_POSITIVE : "0".equals(pwdStatus) ? PwdStatus.PWD_STATUS_NEGATIVE : PwdStatus.UNKNOWN;
    }
}
