/*
 * Text view that takes its color from the theme's link text color, applied in every constructor.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ThemedTextView extends AppCompatTextView {

    private int textColor = Color.parseColor("#F85959");

    public ThemedTextView(Context context) {
        super(context);
        initTextColor(context);
    }

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextColor(context);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextColor(context);
    }

    private void initTextColor(final Context context) {
        try {
            // Any failure, such as a missing theme config or a color string that cannot be parsed,
            // keeps the field's default color.
            textColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().linkTextInfo.textColor);
        } catch (Exception e) {
        }
        setTextColor(textColor);
    }
}
