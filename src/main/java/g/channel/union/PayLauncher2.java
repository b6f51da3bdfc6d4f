/*
 * Starts a payment from an activity using the given pay request parameters.
 */
package g.channel.union;

import android.support.v4.app.FragmentActivity;

import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

public interface PayLauncher2 {

    void launch(FragmentActivity activity, PayRequestParams params);

}
