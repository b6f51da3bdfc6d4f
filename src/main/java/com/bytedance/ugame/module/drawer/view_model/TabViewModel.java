/*
 * Fetches the home page tab data (HomeInfo) through HomePageRepository and republishes it on a
 * LiveData the UI can observe. loadTabs subscribes to the repository's response with a fragment as
 * lifecycle owner. Each emission is reduced to either the HomeInfo body or null, then posted to
 * resultLiveData, which getResultLiveData exposes.
 */
package com.bytedance.ugame.module.drawer.view_model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bytedance.ugame.framework.module.network.ApiResponse;

import g.channel.union.HomeInfo;
import g.channel.union.DataResponse;
import g.channel.union.HomePageRepository;

public class TabViewModel extends AndroidViewModel {
    /**
     * This is the shared output of every loadTabs call; observers see null whenever a response
     * fails or lacks data.
     */
    private MutableLiveData<HomeInfo> resultLiveData = new MutableLiveData<>();
    private final HomePageRepository repository = new HomePageRepository();

    public TabViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadTabs(Fragment fragment, boolean isLandScape) {
        LiveData<ApiResponse<DataResponse<HomeInfo>>> liveData = repository.fetchHomeInfo(isLandScape);
        // The fragment is the lifecycle owner, so updates stop once it is destroyed; each loadTabs
        // call registers a further observer on the LiveData the repository returns.
        liveData.observe(fragment, new Observer<ApiResponse<DataResponse<HomeInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DataResponse<HomeInfo>> tabListApiResponse) {
                handleResponse(tabListApiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<DataResponse<HomeInfo>> apiResponse) {
                HomeInfo result = null;
                if (apiResponse != null && apiResponse.isSuccessful()
                        && apiResponse.body != null
                        && apiResponse.body.data != null) {
                    result = apiResponse.body.data;
                    // postValue queues delivery to the main thread, so this works whichever thread
                    // the response arrives on.
                    resultLiveData.postValue(result);
                } else {
                    // A null response, an unsuccessful one, or a missing body or data all end up
                    // here as null.
                    resultLiveData.postValue(null);
                }
            }
        });
    }

    public MutableLiveData<HomeInfo> getResultLiveData() {
        return resultLiveData;
    }
}
