package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.switchaccount.viewmodel.SwitchAccountViewModel;

import java.util.List;

/**
 * 登录相关服务
 */
public interface LoginService {



    /**
     * 创建第三方授权回调
     */
    AuthCallback createLoginCallback(Context activity, LoginChannel loginWay, LoginPlatform.LoginCallback callback);


    /**
     * 切换账号结果
     */
    void onSwitchAccountResult(Activity activity, Resource<TTSwitchAccountResponse> ttResponse
            , SwitchAccountViewModel viewModel, UserInfoData userData);

    /**
     * 自动登录结果
     */
    void onAutoLoginResult(Fragment fragment, Resource<UserInfoResponse> resource, List<Object> accounts, int loginType);
}
