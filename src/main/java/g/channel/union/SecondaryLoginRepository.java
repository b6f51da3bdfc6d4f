package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

/**
 * Logs a stored account in again with its token (auto login and switching).
 */
public interface SecondaryLoginRepository {
    LiveData<Resource<UserInfoResponse>> loginWithUserInfo(UserInfoData userInfo);

    LiveData<Resource<UserInfoResponse>> refreshUserInfo(UserInfoData userInfo);
}
