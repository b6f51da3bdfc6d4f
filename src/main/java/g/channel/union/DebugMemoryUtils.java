/*
 * Reports private-clean, shared-clean and swappable-PSS totals from a Debug.MemoryInfo. At class
 * load it picks one implementation: one that reads the API 19 getters, or a fallback that returns
 * -1. The static methods forward to that shared instance.
 */
package g.channel.union;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public class DebugMemoryUtils {
    /**
     * Chosen once in the static block and shared by every call; this class never reassigns it.
     */
    static BaseMemory impl;

    static {
        int version = Build.VERSION.SDK_INT;
        // API 19 and up gets the getter-based implementation. Older releases get BaseMemory, so
        // callers see -1 and the getters added in API 19 are never called.
        if (version >= Build.VERSION_CODES.KITKAT) {
            impl = new ApiLevel19Memory();
        } else {
            impl = new BaseMemory();
        }
    }

    public static int totalPrivateClean(Debug.MemoryInfo memoryInfo) {
        return impl.totalPrivateClean(memoryInfo);
    }

    public static int totalSharedClean(Debug.MemoryInfo memoryInfo) {
        return impl.totalSharedClean(memoryInfo);
    }

    public static int totalSwappablePss(Debug.MemoryInfo memoryInfo) {
        return impl.totalSwappablePss(memoryInfo);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class ApiLevel19Memory extends BaseMemory {
        private ApiLevel19Memory() {
        }

        @Override
        public int totalPrivateClean(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalPrivateClean();
        }

        @Override
        public int totalSharedClean(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalSharedClean();
        }

        @Override
        public int totalSwappablePss(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalSwappablePss();
        }
    }

    static class BaseMemory {
        private BaseMemory() {
        }

        public int totalPrivateClean(Debug.MemoryInfo memoryInfo) {
            // -1 marks the value as unavailable below API 19, so callers can tell it apart from a
            // real total.
            return -1;
        }

        public int totalSharedClean(Debug.MemoryInfo memoryInfo) {
            return -1;
        }

        public int totalSwappablePss(Debug.MemoryInfo memoryInfo) {
            return -1;
        }
    }
}
