/*
 * Shows the theme's checkbox background colour, or the default red when that cannot be parsed, as
 * a solid ColorDrawable in the round-corner image view; the colour is read once at construction.
 */
package com.android.ttcjpaysdk.theme.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.android.ttcjpaysdk.view.TTCJPayRoundCornerImageView;

import g.channel.union.ThemeManager;

public class TTCJPayCustomRoundCornerImageView extends TTCJPayRoundCornerImageView {

    private int defaultColor = Color.parseColor("#f85959");

    public TTCJPayCustomRoundCornerImageView(Context context) {
        super(context);
        initView(context);
    }

    public TTCJPayCustomRoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TTCJPayCustomRoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Any failure in reading or parsing the theme colour keeps the default.
        try {
            defaultColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().checkboxInfo.bgColor);
        } catch (Exception e) {

        }
        setImageDrawable(new ColorDrawable(defaultColor));
    }
}
