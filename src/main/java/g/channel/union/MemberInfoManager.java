/*
 * Holds the current member info in one LiveData that other code observes. requestMemberInfo fills
 * it from the network. It posts null when the call fails, or in the M SDK when the "member"
 * feature is off. clearMemberInfo resets it to null, which LoginManager does when the current user
 * is cleared. Every update uses postValue, so it may be called from any thread, and observers
 * receive values on the main thread.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

/**
 * 会员信息管理
 */
public class MemberInfoManager {

    private volatile static MemberInfoManager instance = null;

    private final MutableLiveData<MemberInfo> memberInfoLiveData = new MutableLiveData<>();

    private MemberInfoManager() {

    }

    public static MemberInfoManager getInstance() {
        if (instance == null) {
            synchronized (MemberInfoManager.class) {
                if (instance == null) {
                    instance = new MemberInfoManager();
                }
            }
        }
        return instance;
    }

    public void requestMemberInfo() {
        // The feature gate is checked only in the M SDK; elsewhere the request always runs.
        if (SdkCoreData.isMSdk()){
            FeatureGate featureSwitch = new FeatureGate();
            if (!featureSwitch.isFunctionEnabled("member")) {
                memberInfoLiveData.postValue(null);
                return;
            }
        }
        // 查询会员信息
        new MemberRepository().getMemberInfo().observeForever(new Observer<ApiResponse<DataResponse<MemberInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DataResponse<MemberInfo>> response) {
                // A transport failure, an unsuccessful body or a null body all post null, so
                // observers see the same null for errors as for a cleared user.
                if (response != null && response.isSuccessful() && response.body != null
                        && response.body.isSuccess()) {
                    MemberInfo memberInfo = response.body.data;
                    memberInfoLiveData.postValue(memberInfo);
                } else {
                    memberInfoLiveData.postValue(null);
                }
            }
        });
    }

    public LiveData<MemberInfo> getMemberInfoLiveData() {
        return memberInfoLiveData;
    }

    /** 清空会员信息 */
    public void clearMemberInfo(){
        memberInfoLiveData.postValue(null);
    }
}
