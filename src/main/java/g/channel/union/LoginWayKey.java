/*
 * Serializable key that pairs a login way with an account id; equals and hashCode both use these
 * two fields, so it can key a map or set.
 */
package g.channel.union;

import android.support.annotation.Nullable;

import java.util.Objects;

import java.io.Serializable;

public class LoginWayKey implements Serializable {
    public int loginWay;
    public String accountId;

    public LoginWayKey(int loginWay, String accountId) {
        this.loginWay = loginWay;
        this.accountId = accountId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof LoginWayKey) {
            LoginWayKey lwk = (LoginWayKey)obj;
            if (lwk != null) {
                // accountId is compared null-safely, so two keys with the same way and null ids
                // are equal.
                return loginWay == lwk.loginWay
                    && Objects.equals(accountId, lwk.accountId);
            }
            return super.equals(obj);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal keys share a hash.
        return Objects.hash(new Object[]{loginWay, accountId});
    }
}
