/*
 * A square checkbox that flips on a tap anywhere on the widget. The checked state is painted as
 * the theme's checkbox colour on the inner layout, or made transparent when unchecked. The
 * isChecked field is the state that taps toggle, and the listener is told the new value before the
 * view updates. onInterceptTouchEvent keeps all touches from reaching children, so the inner
 * CheckBox only changes through setChecked.
 */
package com.android.ttcjpaysdk.theme.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import g.channel.union.R;
import g.channel.union.ThemeManager;
import g.channel.union.UiUtils;

public class TTCJPaySquareCheckBox extends FrameLayout {

    private View rootView;
    private CheckBox checkBox;
    private FrameLayout checkBoxLayout;
    private int checkedColor = Color.parseColor("#f85959");
    private OnCheckedListener checkedListener;

    /**
     * Mirrors the inner CheckBox; clicks toggle from this field, not from the CheckBox.
     */
    private boolean isChecked;

    public interface OnCheckedListener {
        void onCheckedChanged(boolean isChecked);
    }

    public TTCJPaySquareCheckBox(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TTCJPaySquareCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TTCJPaySquareCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        try {
            checkedColor = Color.parseColor(ThemeManager.getInstance().getThemeConfig().checkboxInfo.bgColor);
        } catch (Exception e) {
        }
        // Inflating with this view as root returns this view, so the click listener, layout params
        // and padding below apply to the widget itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.tt_cj_pay_custom_square_checkbox_layout, this);
        checkBox = rootView.findViewById(R.id.tt_cj_pay_custom_checkbox);
        checkBoxLayout = rootView.findViewById(R.id.tt_cj_pay_custom_checkbox_layout);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedListener != null) {
                    // The listener runs before setChecked, so calling isChecked() inside it still
                    // returns the old value.
                    checkedListener.onCheckedChanged(!TTCJPaySquareCheckBox.this.isChecked);
                }
                setChecked(!TTCJPaySquareCheckBox.this.isChecked);
            }
        });
        // Applied as padding on all sides, which also widens the tap area.
        int margin = UiUtils.dpToPx(context, 8f);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rootView.setPadding(margin, margin, margin, margin);
        // Starts unchecked, unlike the circle checkbox.
        setChecked(false);
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
        if (isChecked) {
            checkBoxLayout.setBackgroundColor(checkedColor);
        } else {
            checkBoxLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        this.isChecked = isChecked;
    }

    public void setOnCheckedChangeListener(@Nullable final OnCheckedListener listener) {
        this.checkedListener = listener;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Returning true keeps every touch away from the children, so taps reach this view's click
     * listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
