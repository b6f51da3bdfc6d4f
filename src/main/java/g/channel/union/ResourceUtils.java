/*
 * Static helpers that resolve one theme attribute from a Context into a drawable, color or string,
 * plus the link text color taken from the parsed theme config.
 */
package g.channel.union;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

public class ResourceUtils {

    public static Drawable getDrawable(Context context, int attr) {
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{ attr });
        Drawable drawable = styledAttributes.getDrawable(0);
        // recycle hands the TypedArray back for reuse, so it must come only after the value has
        // been read.
        styledAttributes.recycle();
        return drawable;
    }

    public static @ColorInt int getColor(Context context, int attr) {
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{ attr });
        // Yields white when the attribute resolves to no color.
        int color = styledAttributes.getColor(0, Color.WHITE);
        styledAttributes.recycle();
        return color;
    }

    public static String getString(Context context, int attr) {
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{ attr });
        String value = styledAttributes.getString(0);
        styledAttributes.recycle();
        return value;
    }

    /**
     * Any exception, such as a missing theme config or color text that cannot be parsed, keeps the
     * built-in default.
     */
    public static int getLinkTextColor() {
        int linkTextColor = Color.parseColor("#F85959");
        try {
            linkTextColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().linkTextInfo.textColor);
        } catch (Exception ignored) {
        }
        return linkTextColor;
    }
}
