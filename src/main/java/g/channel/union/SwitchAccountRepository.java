/*
 * Declares the data source for account switching: listing stored accounts, switching to a uid, and
 * fetching or updating a user's info, each returned as LiveData wrapping a Resource so callers
 * observe results instead of blocking.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.List;

public interface SwitchAccountRepository {
    LiveData<Resource<List<UserInfoData>>> getAccounts();

    LiveData<Resource<TTSwitchAccountResponse>> switchAccount(long uid);

    LiveData<Resource<UserInfoResponse>> fetchUserInfo(UserInfoData accountVo);

    LiveData<Resource<UserInfoData>> updateUserInfo(UserInfoData account);
}
