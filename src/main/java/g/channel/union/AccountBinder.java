/*
 * Declares one operation that sends a parameter map to bind or change an account and returns
 * observable user-info results.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import java.util.HashMap;

public interface AccountBinder {

  LiveData<Resource<UserInfoResponse>> bindOrChangeAccount(HashMap<String, Object> params);
}
