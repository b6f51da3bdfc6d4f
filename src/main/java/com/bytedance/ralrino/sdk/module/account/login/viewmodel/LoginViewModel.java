/*
 * Drives login and bind requests by feeding trigger LiveData into switchMap transforms over
 * AccountRepository. Setting userInfo reruns getUserInfo through userInfoResult. Each
 * requestUserInfo call builds a parameter map, and that new map reruns bindAccountWithParams
 * through userInfoByParams. The event fields are exposed for screens to post and observe. The
 * no-argument constructor leaves the repository and both transforms null.
 */
package com.bytedance.ralrino.sdk.module.account.login.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.pojo.VisitorStatusResponse;
import com.ralrino.EventLiveData;

import g.channel.union.AccountRepository;
import g.channel.union.SwitchMapLiveData;
import g.channel.union.UiState;
import g.channel.union.LiveDataUtils;

import java.util.HashMap;

public class LoginViewModel extends ViewModel {
    private MutableLiveData<UserInfoResponse> userInfo = new MutableLiveData<>();
    private EventLiveData<UserInfoResponse> loginResult = new EventLiveData<>();
    private EventLiveData<Boolean> loginSuccess = new EventLiveData<>();
    private EventLiveData<UserInfoResponse> bindResult = new EventLiveData<>();
    /**
     * Built by LiveDataUtils.switchMap over userInfo; null until the repository constructor runs.
     */
    private SwitchMapLiveData<Resource<UserInfoResponse>> userInfoResult;
    private EventLiveData<UiState> uiState = new EventLiveData<>();
    private MutableLiveData< HashMap<String, Object> > queryParams = new MutableLiveData<>();
    private LiveData<Resource<UserInfoResponse>> userInfoByParams;
    private AccountRepository repository;

    public LoginViewModel() {
    }

    public LoginViewModel(final AccountRepository repository) {
        this.repository = repository;
        userInfoResult = LiveDataUtils.switchMap(userInfo,
                new Function<UserInfoResponse, LiveData<Resource<UserInfoResponse>>>() {
                    @Override
                    public LiveData<Resource<UserInfoResponse>> apply(final UserInfoResponse input) {
                        // The value received is ignored, so userInfo acts only as a trigger for a
                        // fresh getUserInfo call.
                        return repository.getUserInfo();
                    }
                });

        userInfoByParams = Transformations.switchMap(queryParams, new Function<HashMap<String, Object>, LiveData<Resource<UserInfoResponse>>>() {
            @Override
            public LiveData<Resource<UserInfoResponse>> apply(HashMap<String, Object> input) {
                return repository.bindAccountWithParams(input);
            }
        });
    }

    public EventLiveData<Boolean> getLoginSuccess() {
        return loginSuccess;
    }

    public EventLiveData<UserInfoResponse> getBindResult() {
        return bindResult;
    }

    public EventLiveData<UserInfoResponse> getLoginResult() {
        return loginResult;
    }

    /**
     * Pushes null into userInfo, the trigger behind userInfoResult.
     */
    public void clearUserInfo() {
        userInfo.setValue(null);
    }

    public LiveData<Resource<UserInfoResponse>> getUserInfoResult() {
        return userInfoResult;
    }

    /**
     * For is_check_bind 1 and user_type 2 the map holds those two keys with boxed values. Because
     * setValue always dispatches, a map equal to the last one still reruns bindAccountWithParams.
     */
    public void requestUserInfo(int is_check_bind, int user_type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("is_check_bind", is_check_bind);
        data.put("user_type", user_type);
        queryParams.setValue(data);
    }

    public LiveData<Resource<UserInfoResponse>> getUserInfoByParams() {
        return userInfoByParams;
    }

    /**
     * Returns null when built with the no-argument constructor; otherwise each call asks the
     * repository again.
     */
    public LiveData<Resource<VisitorStatusResponse>> getVisitorStatus() {
        if (repository != null) {
            return repository.getVisitorStatus();
        } else {
            return null;
        }
    }

    public EventLiveData<UiState> getUiState() {
        return uiState;
    }
}
