/*
 * Runs a login or a user-info refresh whenever new UserInfoData is set, exposing the repository's
 * result LiveData through getLoginResult via switchMap. The build flavor picks which repository
 * call is made.
 */
package com.bytedance.ralrino.sdk.module.account.login.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.ralrino.AbsentLiveData;

import g.channel.union.SecondaryLoginRepository;

public class SecondaryLoginViewModel extends ViewModel {
    /**
     * Final trigger for loginResult; each value it receives feeds the switchMap.
     */
    private final MutableLiveData<UserInfoData> userInfoData;
    private LiveData<Resource<UserInfoResponse>> loginResult;

    public SecondaryLoginViewModel(final SecondaryLoginRepository repository) {
        userInfoData = new MutableLiveData<>();
        loginResult = Transformations.switchMap(userInfoData, new Function<UserInfoData, LiveData<Resource<UserInfoResponse>>>() {
            @Override
            public LiveData<Resource<UserInfoResponse>> apply(UserInfoData input) {
                // A null UserInfoData maps to an AbsentLiveData source, so no repository call is
                // made.
                if (input == null) {
                    return AbsentLiveData.empty();
                }
                // When isTobFlavor() is false the data logs in through loginWithUserInfo; when
                // true it goes to refreshUserInfo instead.
                if (!FlavorUtilKt.isTobFlavor()) {
                    return repository.loginWithUserInfo(input);
                } else {
                    return repository.refreshUserInfo(input);
                }
            }
        });
    }

    public LiveData<Resource<UserInfoResponse>> getLoginResult() {
        return loginResult;
    }

    /**
     * Each call, even with the same object, reruns the switchMap, and null switches the result to
     * an empty source; it must run on the main thread.
     */
    public void setUserInfoData(UserInfoData userInfoData) {
        this.userInfoData.setValue(userInfoData);
    }
}
