/*
 * A text button with a left-to-right two-colour gradient background and rounded corners, with
 * colours, text colour and corner radius read from the theme's button settings. Theme values load
 * once in initView, and setEnabled rebuilds the background each time. A disabled button uses the
 * theme's disable colours when they were set, otherwise the enabled colours at half alpha.
 */
package com.android.ttcjpaysdk.theme.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import g.channel.union.ThemeManager;
import g.channel.union.UiUtils;

public class TTCJPayCustomButton extends AppCompatTextView  {
    private Context mContext;
    private GradientDrawable backgroundDrawable;

    private int enabledStartColor = Color.parseColor("#f85959");
    /**
     * Start and end share one colour by default, so the gradient is flat until the theme supplies
     * both.
     */
    private int enabledEndColor = enabledStartColor;
    private int textColor = Color.parseColor("#ffffff");
    /**
     * Corner radius in dp; createGradientDrawable converts it to pixels.
     */
    private int cornerRadius = 5;
    private float disabledAlpha = 0.5f;

    /**
     * -1 marks a colour the theme did not provide; setEnabled checks both for this value.
     */
    private int disabledStartColor = -1;
    private int disabledEndColor = -1;

    public TTCJPayCustomButton(Context context) {
        super(context);
        initView(context);
    }

    public TTCJPayCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TTCJPayCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each try block stands alone, so one bad theme value leaves the others in effect. Start and
     * end parse in one block: if the start parses but the end throws, the start is kept and the
     * end keeps its default.
     */
    private void loadThemeColors() {
        try {
            enabledStartColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().buttonInfo.startBgColor);
            enabledEndColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().buttonInfo.endBgColor);
        } catch (Exception e) {

        }
        try {
            textColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().buttonInfo.textColor);
        } catch (Exception e) {

        }
        try {
            cornerRadius = Integer.parseInt(ThemeManager.getInstance().getThemeConfig().buttonInfo.corner);
        } catch (Exception e) {

        }
        try {
            disabledStartColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().buttonInfo.disableStartColor);
            disabledEndColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().buttonInfo.disableEndColor);
        } catch (Exception e) {

        }
    }

    private void initView(Context context) {
        // Must be set before createGradientDrawable runs, since it needs the context for the dp
        // conversion.
        this.mContext = context;
        loadThemeColors();
        setTextColor(textColor);
        backgroundDrawable = createGradientDrawable(enabledStartColor, enabledEndColor, cornerRadius);
        // View.setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackground(backgroundDrawable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            backgroundDrawable = createGradientDrawable(enabledStartColor, enabledEndColor, cornerRadius);
        } else {
            // Half-alpha fallback example: #f85959 with 0.5 gives alpha (int)127.5 = 127, so the
            // colour becomes 0x7Ff85959.
            if (disabledStartColor == -1 && disabledEndColor == -1) {
                //不传递禁用颜色的情况下，透明度渐变
                int disabledStart = withAlpha(disabledAlpha, enabledStartColor);
                int disabledEnd = withAlpha(disabledAlpha, enabledEndColor);
                backgroundDrawable = createGradientDrawable(disabledStart, disabledEnd, cornerRadius);
            } else {
                //传递禁用颜色的情况下，使用禁用颜色
                backgroundDrawable = createGradientDrawable(disabledStartColor, disabledEndColor, cornerRadius);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackground(backgroundDrawable);
        }
    }


    /**
     * Clamps alpha*255 to 0..255 and puts it in the top byte over the colour's RGB. Adding works
     * like OR because the RGB part has its top byte masked off, even when a shift of 255 makes the
     * int negative.
     */
    private int withAlpha(float alpha, int color) {
        int alphaInt = Math.min(255, Math.max(0, (int) (alpha * 255.0f)));
        return (alphaInt << 24) + (color & 0x00ffffff);
    }

    private GradientDrawable createGradientDrawable(int startColor, int endColor, int radius) {
        // setCornerRadii takes eight values, an x and y radius for each corner, so the same pixel
        // radius is repeated eight times.
        float[] radiusList = {UiUtils.dpToPx(mContext, radius), UiUtils.dpToPx(mContext, radius),
                UiUtils.dpToPx(mContext, radius), UiUtils.dpToPx(mContext, radius),
                UiUtils.dpToPx(mContext, radius), UiUtils.dpToPx(mContext, radius),
                UiUtils.dpToPx(mContext, radius), UiUtils.dpToPx(mContext, radius)};
        int[] colors = new int[]{startColor, endColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setCornerRadii(radiusList);
        return gradientDrawable;
    }

}
