/*
 * Declares the account module's operations as other modules reach them through ServiceManager,
 * since it extends IService. The operations set up the module with a TTAccountConfig, open panels
 * that report a TTUserInfoResult through an ICallback, query the current user and age state, and
 * expose personal and member info as LiveData. The panel and verification methods return nothing,
 * so their outcome reaches the caller only through the callback.
 */
package com.bytedance.ugame.sdk.module.account.api;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.IService;
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo;

/**
 * The account module as other modules and the channel reach it through the service registry.
 */
public interface ITTAccountService extends IService {

    /**
     * Takes a config as built by TTAccountConfig.Builder.
     */
    void init(TTAccountConfig config);

    void openLoginPanel(Context context, ICallback<TTUserInfoResult> callback);

    boolean isLogin();

    TTUserInfo getUserInfo();

    void realNameVerify(Context context, int scene, ICallback<TTUserInfoResult> callback);

    int getAgeType();

    /**
     * Unlike realNameVerify, this takes a hint text, flags for allowing close and back, and an
     * enterFrom string besides the callback.
     */
    void healthRealNameVerify(Context context, String hint, boolean allowClose, boolean allowBack, String enterFrom, ICallback<TTUserInfoResult> callback);

    void healthWarning(Context context, String hint);

    void openSwitchAccountPanel(Context context, ICallback<TTUserInfoResult> callback);

    void openVisitorBindPanel(Context context, ICallback<TTUserInfoResult> callback);

    /**
     * This is the only panel here with no callback, so its result does not come back through this
     * call.
     */
    void openVisitorUpgradePanel(Context context, int connectScene, String enterFrom, boolean forceNotClose);

    void standAloneVisitorLogin(Context context, ICallback<TTUserInfoResult> callback);

    void openStandAlonePhoneLoginPanel(Context context, String hint, ICallback<TTUserInfoResult> callback);

    String getStandAlonePhoneLoginToken();

    /**
     * Being LiveData, it can be observed with a LifecycleOwner such as LifecycleDialog, and
     * observation stops when that owner is destroyed.
     */
    LiveData<PersonalInfo> getPersonalInfoLiveData();

    boolean isPersonalInfoUpdateFromApi();

    String getUserIdMd5();

    void requestMemberInfo();

    /**
     * requestMemberInfo returns nothing, so this LiveData is where member info can be read.
     */
    LiveData<MemberInfo> getMemberInfoLiveData();
}
