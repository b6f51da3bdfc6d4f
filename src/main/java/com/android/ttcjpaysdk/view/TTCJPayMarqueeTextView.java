package com.android.ttcjpaysdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line text that scrolls without end. It reports itself focused, so the marquee runs
 * without the view taking focus.
 */
public class TTCJPayMarqueeTextView extends AppCompatTextView {

    public TTCJPayMarqueeTextView(Context context) {
        this(context, null);
    }

    public TTCJPayMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
