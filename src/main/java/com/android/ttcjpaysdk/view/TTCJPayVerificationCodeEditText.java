package com.android.ttcjpaysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Six boxes for an SMS code typed on the wallet keyboard; the box of the next digit is drawn in errorColor.
 */
public class TTCJPayVerificationCodeEditText extends View {
    private static final int COUNT = 6;
    public static String errorColor = "#f85959";

    private final StringBuilder digits = new StringBuilder();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean locked;

    public TTCJPayVerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.parseColor("#222222"));
    }

    /** The index of the next digit, which is the count entered. */
    public int getCurrentPosition() {
        return digits.length();
    }

    public String getText() {
        return digits.toString();
    }

    /** Adds a digit at the current position. */
    public void appendDigit(String digit) {
        if (!locked && digits.length() < COUNT) {
            digits.append(digit);
            invalidate();
        }
    }

    /** Removes the last digit. */
    public void deleteDigit() {
        locked = false;
        if (digits.length() > 0) {
            digits.deleteCharAt(digits.length() - 1);
            invalidate();
        }
    }

    /** Locks the input while the code is checked. */
    public void setLocked(boolean lock) {
        locked = lock;
        invalidate();
    }

    /** Clears the input. */
    public void clear() {
        locked = false;
        digits.setLength(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) COUNT;
        float inset = boxPaint.getStrokeWidth();
        for (int i = 0; i < COUNT; i++) {
            boxPaint.setColor(i == digits.length() && !locked ? Color.parseColor(errorColor) : Color.parseColor("#cecece"));
            canvas.drawRect(i * w + inset, inset, (i + 1) * w - inset, getHeight() - inset, boxPaint);
            if (i < digits.length()) {
                canvas.drawText(digits.substring(i, i + 1), i * w + w / 2,
                        getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
