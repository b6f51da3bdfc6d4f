/*
 * Converts a density-independent length to pixels with the screen's display density, for drawing
 * or layout.
 */
package g.channel.union;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转 px
     *
     */
    public static float dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added half pixel rounds to the nearest whole pixel once a caller casts to int; at
        // density 2.0, 10dp gives 20.5.
        float pixels = dp * scale + 0.5f;
        return pixels;
    }
}
