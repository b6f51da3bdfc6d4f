package g.channel.union;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;

/**
 * Button that shrinks its text until it fits its width.
 */
public class AutoSizeButton extends AppCompatButton {

    public AutoSizeButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fitTextToWidth();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Shrinks the text by 0.5 px per recursion until text width plus padding fits, unless the
     * padding leaves no room or the text size cannot shrink further. For example,
     * width 200, padding 20 and text 190 triggers shrinking. It runs after every draw.
     */
    private void fitTextToWidth() {
        Paint textPaint = getPaint();
        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(getTextSize());
        float textSize = textPaint.measureText(getText().toString());
        if (getPaddingLeft() + getPaddingRight() < getWidth() && getTextSize() > 0.5f
                && getPaddingLeft() + getPaddingRight() + textSize > getWidth()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 0.5f);
            fitTextToWidth();
        }
    }
}
