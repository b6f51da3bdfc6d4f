/*
 * Loads the bold typeface from assets on first use and caches it in a static field; on failure it
 * returns null and tries again on the next call.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

    private static Typeface typeface;

    private static final String FONT_PATH = "font/tt_cj_pay_din_bold.ttf";

    public static Typeface getDinBoldTypeface(Context context) {
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
        } catch (Throwable t) {
        }
        return typeface;
    }
}
