/*
 * Holds the SharedPreferences file name and the key for the protocol-agreement flag.
 */
package g.channel.union;

public class LoginPrefsConstants {

    public interface LoginKeys {
        String NAME = "Login";
        //协议记录
        String agreeProtocolKey = "key_cb_agree_protocol";
    }


}
