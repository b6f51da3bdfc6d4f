/*
 * Wraps one network call as a LiveData of Resource states. The constructor publishes LOADING, then
 * calls the subclass's createCall and listens to the LiveData it returns through a
 * MediatorLiveData. The first response it hears becomes SUCCESS with the body, or ERROR with the
 * message.
 */
package com.bytedance.ugame.framework.module.network.livedata;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.Resource;

/**
 * A resource fetched from the network only: LOADING first, then SUCCESS with the body or ERROR with
 * the message.
 */
public abstract class NetworkOnlyBoundResource<T> {

    private final MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();

    public NetworkOnlyBoundResource() {
        result.setValue(Resource.<T>loading(null));
        final LiveData<ApiResponse<T>> apiResponse = createCall();
        result.addSource(apiResponse, new Observer<ApiResponse<T>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<T> response) {
                // The source is detached before the response is handled, so only the first
                // emission of the call becomes a state and later ones are ignored.
                result.removeSource(apiResponse);
                if (response != null && response.isSuccessful()) {
                    result.setValue(Resource.success(response.body));
                } else {
                    // A null response also ends as ERROR, with a null message and no data.
                    result.setValue(Resource.<T>error(response == null ? null : response.errorMessage, null));
                }
            }
        });
    }

    public LiveData<Resource<T>> asLiveData() {
        return result;
    }

    @NonNull
    protected abstract LiveData<ApiResponse<T>> createCall();
}
