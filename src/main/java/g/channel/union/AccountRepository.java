/*
 * Declares the account data operations: visitor status, fetching and saving user info, binding an
 * account, and upgrading a visitor. Each remote call returns a LiveData of a Resource wrapper, so
 * callers observe the result instead of blocking. Binding takes a map with Object values, while
 * visitor upgrade takes Integer values.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.pojo.VisitorStatusResponse;

import java.util.HashMap;

public interface AccountRepository {
    /**
     * 获取访客状态.
     * @return LiveData
     */
    LiveData<Resource<VisitorStatusResponse>> getVisitorStatus();

    /**
     * 获取账号信息.
     * @return LiveData
     */
    LiveData<Resource<UserInfoResponse>> getUserInfo();

    void saveUserInfo(UserInfoData userInfo);

    /**
     * 绑定账号.
     * @param params 绑定参数
     * @return LiveData
     */
    LiveData<Resource<UserInfoResponse>> bindAccountWithParams(HashMap<String,Object> params);

    /**
     * 访客转正.
     * @param params 访客转正参数
     * @return LiveData
     */
    LiveData<Resource<UserInfoResponse>> upgradeVisitor(HashMap<String,Integer> params);
}
