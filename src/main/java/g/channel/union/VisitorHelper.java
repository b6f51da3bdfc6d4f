/*
 * Decides whether the current user counts as a visitor by combining a cached list of stored
 * accounts with the "is_visitor" preference. observeUserInfo keeps the cache in step with the
 * user-info table through a LiveData observer; until that observer has delivered, the list is null
 * and the preference alone decides. checkVisitorUpgrade asks the server and stores its needConfirm
 * flag, and setUpgraded writes the flag directly.
 */
package g.channel.union;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.DatabaseManager;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class VisitorHelper {

    /**
     * Written only by userInfoObserver and read by isVisitor; null before the first delivery.
     */
    private static List<UserInfoData> userInfoList;

    /**
     * 监听用户登录信息变化
     */
    public static void observeUserInfo() {
        // observeForever has no lifecycle owner, so the observer stays registered until it is
        // removed; it is one observer, so a repeated call adds nothing. LiveData requires this call
        // on the main thread.
        DatabaseManager.getInstance().getDatabase().getUserInfoDao().observeAll().observeForever(userInfoObserver);
    }

    private static final Observer<List<UserInfoData>> userInfoObserver = new Observer<List<UserInfoData>>() {
        @Override
        public void onChanged(@Nullable List<UserInfoData> userInfoData) {
            setUserInfoList(userInfoData);
        }

        public void setUserInfoList(@Nullable List<UserInfoData> userInfoList) {
            VisitorHelper.userInfoList = userInfoList;
        }
    };

    /**
     * 检查当前游客是否需要升级, 仅限游客
     */
    public static void checkVisitorUpgrade(Map<String, String> queryMap) {

        ServiceFactory.createRequestService(SdkCoreData.getInstance().getAppContext()).fetchHeaders(queryMap, new ApiCallback() {

            @Override
            public void onSuccess(BaseResponse3 response) {
                // The response is cast to ConfirmResponse, so any other BaseResponse3 type from
                // fetchHeaders would throw ClassCastException.
                handleUpgradeSuccess((ConfirmResponse) response);
            }

            @Override
            public void onFailure(BaseResponse3 response, int errorCode) {
                handleUpgradeError((ConfirmResponse) response, errorCode);
            }

            public void handleUpgradeSuccess(ConfirmResponse response) {
                // A null or unsuccessful response leaves the stored preference unchanged.
                if (response != null && response.success) {
                    SpUtil.setSharedPreferences("is_visitor", response.needConfirm, SdkCoreData.getInstance().getAppContext());
                }
            }

            public void handleUpgradeError(ConfirmResponse response, int errorCode) {
                String errorMsg = "";
                if (response != null) {
                    errorMsg = response.errorMsg;
                }

                // Failures are only logged; the preference keeps its previous value.
                Timber.tag("usdk").e("checkVisitorUpgrade error:" + errorCode + "," + errorMsg);
            }
        });
    }

    public static boolean isVisitor() {
        boolean isVisitorAccount = false;
        if (userInfoList != null) {
            for (UserInfoData userInfoData : userInfoList) {
                // A single stored account with loginWay equal to 5 is enough to mark the list as
                // holding a visitor account.
                if (userInfoData.loginWay == 5) {
                    isVisitorAccount = true;
                    break;
                }
            }
        }
        // Defaults to true when the preference was never written.
        boolean isVisitor = SpUtil.getSharedPreferences("is_visitor", SdkCoreData.getInstance().getAppContext(), true);
        if (isVisitor) {
            // Examples: preference true with the list null or empty gives true; true with accounts
            // of loginWay 1 and 5 gives true; true with only loginWay 1 gives false; preference
            // false always gives false.
            isVisitor = userInfoList == null || userInfoList.size() <= 0 || isVisitorAccount;
        }
        return isVisitor;
    }

    public static void setUpgraded(boolean upgraded) {
        // The stored "is_visitor" flag is the inverse, so setUpgraded(true) writes false and
        // isVisitor then returns false.
        SpUtil.setSharedPreferences("is_visitor", !upgraded, SdkCoreData.getInstance().getAppContext());
    }
}
