/*
 * Contract for a payment session: start it, then deliver its result.
 */
package g.channel.union;

import com.bytedance.ugame.module.paycore.pay.session.SessionResult;

public interface PaySession extends PaySessionBase {
    void start() throws PayException;

    void onResult(SessionResult result);
}
