/*
 * Declares a login operation selected by an integer login type, with the result observed through
 * LiveData.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

public interface LoginTypeRepository {
    /**
     * 按登录类型登录.
     * @param loginType 登录type
     * @return LiveData
     */
    LiveData<Resource<UserInfoResponse>> loginByType(int loginType);
}
