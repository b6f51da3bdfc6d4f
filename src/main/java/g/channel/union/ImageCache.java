/*
 * Process-wide bitmap cache keyed by URL that evicts least recently used entries once their total
 * weight in KB passes its limit; recycled bitmaps are neither stored nor returned.
 */
package g.channel.union;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class ImageCache {
    
    // Cache size in KB: one eighth of the maximum heap
    private static LruCache<String, Bitmap> cache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 1024L) / 8) {
        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfBitmap((String) key, (Bitmap) value);
        }
        
        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            // Weight is the byte count divided by 1024 with truncation, so a 100 by 100 ARGB_8888
            // bitmap of 40000 bytes counts as 39 KB.
            return bitmap.getByteCount() / 1024;
        }
    };
    
    public static void put(String url, Bitmap bitmap) {
        if (cache != null && bitmap != null && !bitmap.isRecycled()) {
            cache.put(url, bitmap);
        }
    }
    
    public static Bitmap get(String url) {
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = cache.get(url);
            // A recycled hit is reported as a miss but stays in the cache until it is evicted.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }
    
    public static void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}
