/*
 * Sends a bind-or-change-account request and exposes its result as observable data. Each map
 * passed to setRequestParams goes through a switchMap to the AccountBinder. Observers of
 * getLoginResult therefore follow only the LiveData of the most recent request. A null map maps to
 * an empty LiveData, so no call is made.
 */
package com.bytedance.ralrino.sdk.module.account.accountmanager.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.ralrino.AbsentLiveData;

import g.channel.union.AccountBinder;
import g.channel.union.AccountBinderImpl;

import java.util.HashMap;

public class AccountManagementViewModel extends ViewModel {

    private final MutableLiveData<HashMap<String, Object>> requestParams = new MutableLiveData<>();
    private MutableLiveData<UserInfoResponse> userInfo = new MutableLiveData<>();
    private AccountBinder repository = new AccountBinderImpl();

    /**
     * switchMap calls apply only while loginResult has an active observer, and it drops the source
     * from any earlier request when a new map arrives.
     */
    private LiveData<Resource<UserInfoResponse>> loginResult = Transformations.switchMap(requestParams, new Function<HashMap<String, Object>, LiveData<Resource<UserInfoResponse>>>() {
        @Override
        public LiveData<Resource<UserInfoResponse>> apply(HashMap<String, Object> params) {
            // Setting null stops observation of the previous request without starting a new one.
            if (params == null) {
                return AbsentLiveData.empty();
            }
            return repository.bindOrChangeAccount(params);
        }
    });

    public void setRequestParams(HashMap<String, Object> params) {
        // setValue must be called on the main thread, and every call runs apply again, even when
        // the map repeats an earlier one.
        requestParams.setValue(params);
    }

    public LiveData<Resource<UserInfoResponse>> getLoginResult() {
        return loginResult;
    }

    public MutableLiveData<UserInfoResponse> getUserInfo() {
        return userInfo;
    }
}
