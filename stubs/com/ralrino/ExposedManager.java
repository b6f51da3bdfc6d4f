// Stand-in for the maker's settings library: which settings keys were read, and whether one-file storage is on (off here).
package com.ralrino;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ExposedManager {
    private static final ExposedManager INSTANCE = new ExposedManager();
    private final Set<String> accessed = ConcurrentHashMap.newKeySet();

    public static ExposedManager getInstance(Context context) {
        return INSTANCE;
    }

    public void recordAccess(String key) {
        accessed.add(key);
    }

    public boolean isEnabled() {
        return false;
    }
}
