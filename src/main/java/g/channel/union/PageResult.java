/*
 * Holds one page of loaded items together with the counts of unloaded positions before and after
 * it, and its offset. A Receiver is told of each page along with an int type. A single shared,
 * empty result with offset 0 stands for an invalid load.
 */
package g.channel.union;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * One loaded page: its items, the unloaded counts before and after it, and its offset.
 */
class PageResult<T> {
    /**
     * A raw type so the one instance can serve every T; getInvalidResult casts it unchecked.
     */
    private static final PageResult INVALID = new PageResult<>(Collections.emptyList(), 0);

    @NonNull
    final List<T> page;
    final int leadingNulls;
    final int trailingNulls;
    final int positionOffset;

    PageResult(@NonNull List<T> page, int leadingNulls, int trailingNulls, int positionOffset) {
        this.page = page;
        this.leadingNulls = leadingNulls;
        this.trailingNulls = trailingNulls;
        this.positionOffset = positionOffset;
    }

    /**
     * For a page with no placeholder counts: both the leading and trailing counts are 0.
     */
    PageResult(@NonNull List<T> page, int positionOffset) {
        this(page, 0, 0, positionOffset);
    }

    @SuppressWarnings("unchecked")
    static <T> PageResult<T> getInvalidResult() {
        return INVALID;
    }

    abstract static class Receiver<T> {
        public abstract void onPageResult(int type, @NonNull PageResult<T> pageResult);
    }
}
