/*
 * Contract for sources that log in with, or refresh, a given user's info; both calls return the
 * server's user-info reply wrapped in a LiveData Resource.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

public interface UserLoginSource {
    LiveData<Resource<UserInfoResponse>> loginWithUserInfo(UserInfoData userInfo);

    LiveData<Resource<UserInfoResponse>> refreshUserInfo(UserInfoData userInfo);
}
