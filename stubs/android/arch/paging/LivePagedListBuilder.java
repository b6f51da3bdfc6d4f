// Stand-in for the paging library (not served as a jar): makes a source from the factory, runs its initial load and posts the first PagedList to the LiveData it returns.
package android.arch.paging;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.List;

public class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> factory, PagedList.Config config) {
        this.factory = factory;
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    public LiveData<PagedList<Value>> build() {
        MutableLiveData<PagedList<Value>> liveData = new MutableLiveData<>();
        PageKeyedDataSource<Object, Value> source = (PageKeyedDataSource<Object, Value>) factory.create();
        source.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(config.initialLoadSizeHint, config.enablePlaceholders),
                new PageKeyedDataSource.LoadInitialCallback<Object, Value>() {
                    @Override
                    public void onResult(List<Value> data, Object previousPageKey, Object nextPageKey) {
                        liveData.postValue(new PagedList<>(source, config, data, nextPageKey));
                    }
                });
        return liveData;
    }
}
