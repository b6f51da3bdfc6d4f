/*
 * Declares a repository that fetches channel-side login info for the given login-way IDs as
 * observable Resource LiveData.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoListResponse;

import java.util.List;

public interface LoginInfoRepository2 {
    /**
     * 获取渠道侧登录信息
     */
    LiveData<Resource<LoginInfoListResponse>> fetchLoginInfoList(List<String> loginWayIds);
}
