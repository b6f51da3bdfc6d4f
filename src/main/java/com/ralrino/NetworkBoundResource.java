/*
 * Builds one LiveData of Resource values. It first emits loading, then reads the local store and
 * asks shouldFetch whether to call the network. Without a fetch, every later store value is
 * emitted as success. With a fetch, store values are emitted as loading until the call answers. A
 * successful body is saved on the disk thread, then the store is read anew on the main thread and
 * emitted as success. A failed or null answer re-emits the store's values as error, with the
 * answer's message if there is one.
 */
package com.ralrino;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.AppExecutors;
import com.bytedance.ugame.framework.module.network.Resource;

/**
 * A resource read from the local store and, when shouldFetch says so, refreshed from the network:
 * the fetched result is saved and the store is read again.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private final AppExecutors appExecutors;
    /**
     * The only LiveData handed out; sources are added to and removed from it as the flow moves on.
     */
    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        // Set before loadFromDb, so observers see loading before the store answers;
        // MediatorLiveData.setValue is also why the constructor must run on the main thread.
        result.setValue(Resource.<ResultType>loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType data) {
                // Removed first, so only the store's first value decides whether to fetch; later
                // values go to whichever observer is added next.
                result.removeSource(dbSource);
                if (shouldFetch(data)) {
                    fetchFromNetwork(dbSource);
                } else {
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType newData) {
                            setValue(Resource.success(newData));
                        }
                    });
                }
            }
        });
    }

    @MainThread
    private void setValue(Resource<ResultType> newValue) {
        // Compares references: setting the same Resource instance again is skipped, while a new
        // but equal Resource still goes out.
        if (result.getValue() != newValue) {
            result.setValue(newValue);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        final LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        // While the call runs, the store's values keep arriving, marked as loading.
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType newData) {
                setValue(Resource.loading(newData));
            }
        });
        result.addSource(apiResponse, new Observer<ApiResponse<RequestType>>() {
            @Override
            public void onChanged(@Nullable final ApiResponse<RequestType> response) {
                // Both sources are dropped before any new one is added, so the loading observer
                // cannot overwrite the final state.
                result.removeSource(apiResponse);
                result.removeSource(dbSource);
                if (response != null && response.isSuccessful()) {
                    // The save runs on the disk executor; the reload then moves back to the main
                    // thread, because addSource must be called there.
                    appExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveCallResult(response.body);
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // A new loadFromDb source, not dbSource, is read once the save
                                    // has run.
                                    result.addSource(loadFromDb(), new Observer<ResultType>() {
                                        @Override
                                        public void onChanged(@Nullable ResultType newData) {
                                            setValue(Resource.success(newData));
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType newData) {
                            // response is checked for null again because this branch also handles
                            // a null answer.
                            setValue(Resource.error(response == null ? null : response.errorMessage, newData));
                        }
                    });
                }
            }
        });
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    protected abstract boolean shouldFetch(@Nullable ResultType data);

    @NonNull
    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();

    @NonNull
    @MainThread
    protected abstract LiveData<ApiResponse<RequestType>> createCall();
}
