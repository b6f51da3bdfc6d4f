package com.ralrino;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels on the context's screen.
 */
public class DensityUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
