/*
 * Indexes a list of login records by ttUserId for lookup by user id.
 */
package g.channel.union;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginInfoMapper {
    @NonNull
    public static Map<Long, LoginInfoData> toUserIdMap(@Nullable List<LoginInfoData> loginInfoDataList) {
        Map<Long, LoginInfoData> loginInfoDataMap = new HashMap<>();

        // A null or empty list yields an empty mutable map, never null.
        if (loginInfoDataList == null || loginInfoDataList.isEmpty()) {
            return loginInfoDataMap;
        }

        for (LoginInfoData loginInfoData : loginInfoDataList) {
            // When two records share a ttUserId, the later one replaces the earlier.
            loginInfoDataMap.put(loginInfoData.ttUserId, loginInfoData);
        }

        return loginInfoDataMap;
    }
}
