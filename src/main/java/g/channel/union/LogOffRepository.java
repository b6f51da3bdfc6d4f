/*
 * Defines the account deletion request: it takes a parameter map and returns LiveData carrying a
 * network Resource that wraps the server's BaseResponse.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;

import java.util.HashMap;

/**
 * @Description 注销repository
 */
public interface LogOffRepository {
    LiveData<Resource<BaseResponse>> logOff(HashMap<String, Object> params);
}
