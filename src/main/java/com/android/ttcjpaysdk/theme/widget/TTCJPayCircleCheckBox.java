/*
 * A circular checkbox whose checked colour comes from the theme's checkbox background, falling
 * back to the default red. Inflating with this view as root attaches the layout and returns this
 * view itself, so the colour is painted on the whole widget. Starts checked and changes only
 * through setChecked, since the inner CheckBox ignores clicks.
 */
package com.android.ttcjpaysdk.theme.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import g.channel.union.R;
import g.channel.union.ThemeManager;

public class TTCJPayCircleCheckBox extends FrameLayout {

    private View rootView;
    private CheckBox checkBox;
    private int checkedColor = Color.parseColor("#f85959");
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public TTCJPayCircleCheckBox(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TTCJPayCircleCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TTCJPayCircleCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Any failure (missing theme config, null field, unparsable colour string) is swallowed
        // and the default colour stays.
        try {
            checkedColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().checkboxInfo.bgColor);
        } catch (Exception e) {
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.tt_cj_pay_custom_circle_checkbox_layout, this);
        checkBox = rootView.findViewById(R.id.tt_cj_pay_custom_checkbox);
        // Turning off clicks on the inner CheckBox leaves setChecked as the only way to change its
        // state.
        checkBox.setClickable(false);
        rootView.setBackgroundColor(checkedColor);
        setChecked(true);
    }


    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
        if (isChecked) {
            rootView.setBackgroundColor(checkedColor);
        } else {
            // Fully transparent, so only the layout's own drawing shows when unchecked.
            rootView.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

}
