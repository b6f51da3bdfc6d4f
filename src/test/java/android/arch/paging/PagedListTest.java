package android.arch.paging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagedListTest {
    /** Pages of two numbers: page k holds 2k and 2k+1; page 2 is the last. */
    static class Numbers extends PageKeyedDataSource<Integer, Integer> {
        @Override
        public void loadInitial(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, Integer> callback) {
            callback.onResult(Arrays.asList(0, 1), null, 1);
        }

        @Override
        public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, Integer> callback) {
        }

        @Override
        public void loadAfter(LoadParams<Integer> params, LoadCallback<Integer, Integer> callback) {
            int k = params.key;
            callback.onResult(Arrays.asList(2 * k, 2 * k + 1), k < 2 ? k + 1 : null);
        }
    }

    @Test
    public void readingNearTheEndLoadsTheNextPagesUntilTheLast() {
        LiveData<PagedList<Integer>> live = new LivePagedListBuilder<>(new DataSource.Factory<Integer, Integer>() {
            @Override
            public DataSource<Integer, Integer> create() {
                return new Numbers();
            }
        }, new PagedList.Config.Builder().setPageSize(2).setPrefetchDistance(1).build()).build();
        shadowOf(Looper.getMainLooper()).idle();
        PagedList<Integer> list = live.getValue();
        assertEquals(List.of(0, 1), list);

        list.loadAround(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.size());
        for (int i = 0; i < 4; i++) {
            list.loadAround(list.size() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(0, 1, 2, 3, 4, 5), list);
    }
}
