/*
 * Returns the device's total memory from ActivityManager.MemoryInfo.totalMem on API 16 and up, and
 * 0 on older releases. The implementation is picked once at class load and shared by all calls.
 */
package g.channel.union;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class MemoryCompat {

    static BaseMemory impl;

    static {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new ApiLevel16Memory();
        } else {
            impl = new BaseMemory();
        }
    }

    public static long totalMemory(ActivityManager.MemoryInfo memoryInfo) {
        return impl.totalMemory(memoryInfo);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class ApiLevel16Memory extends BaseMemory {
        private ApiLevel16Memory() {
        }

        @Override
        public long totalMemory(ActivityManager.MemoryInfo memoryInfo) {
            return memoryInfo.totalMem;
        }
    }

    static class BaseMemory {
        private BaseMemory() {
        }

        public long totalMemory(ActivityManager.MemoryInfo memoryInfo) {
            // 0 stands for unknown below API 16, where the totalMem field does not exist.
            return 0;
        }
    }
}
