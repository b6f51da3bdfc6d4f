/*
 * Holder that pairs a LoginResult with an autofill UserData, both kept in public mutable fields.
 */
package g.channel.union;

import android.service.autofill.UserData;

public class LoginWayData {
    public LoginResult loginWayInfo;
    public UserData userData;

    public LoginWayData(LoginResult loginResult, UserData userData) {
        this.loginWayInfo = loginResult;
        this.userData = userData;
    }
}
