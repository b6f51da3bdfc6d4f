/*
 * Email binding in two calls: request a code for the address, then bind with that code; each
 * call's progress comes back as LiveData.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

public interface MailboxRepository {
    LiveData<Resource<UserInfoResponse>> requestEmailCode(String email);

    LiveData<Resource<UserInfoResponse>> bindEmail2(String code);
}
