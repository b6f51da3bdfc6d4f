// Stand-in for the paging library (not served as a jar): a source of pages of items; its Factory makes a fresh one per list.
package android.arch.paging;

public abstract class DataSource<Key, Value> {
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }
}
