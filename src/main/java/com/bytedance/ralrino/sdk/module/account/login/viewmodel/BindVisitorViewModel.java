/*
 * Turns a visitor id into a login request. Each id given to setVisitorId goes into visitorId, and
 * the switchMap passes it to loginByType and exposes that repository LiveData as visitorInfo.
 */
package com.bytedance.ralrino.sdk.module.account.login.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import g.channel.union.LoginTypeRepository;

public class BindVisitorViewModel extends ViewModel {
    private MutableLiveData visitorId = new MutableLiveData();
    private LiveData visitorInfo;

    public BindVisitorViewModel(final LoginTypeRepository loginRepository) {
        visitorInfo = Transformations.switchMap(visitorId, new Function() {
            @Override
            public Object apply(Object o) {
                // The raw-typed value is the boxed int from setVisitorId, so the Integer cast
                // holds.
                return loginRepository.loginByType((Integer) o);
            }
        });
    }

    public LiveData<Resource<UserInfoResponse>> getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * setValue must run on the main thread.
     */
    public void setVisitorId(int id) {
        visitorId.setValue(id);
    }
}
