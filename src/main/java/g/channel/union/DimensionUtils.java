package g.channel.union;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    /**
     * Scaled pixels (text sizes) to pixels on this device.
     */
    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Density-independent pixels to pixels on this device.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
