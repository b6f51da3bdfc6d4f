/*
 * Renders justified text by drawing it in onDraw instead of using the default text drawing. Line
 * breaks come from the TextView's own Layout. Every line except the last, and except lines ending
 * in a newline, has its leftover width spread between characters; other lines are drawn flush
 * left. The first baseline sits at the text size minus 2 pixels. Each next baseline is lower by
 * the font height times the layout's spacing multiplier, plus its added spacing.
 */
package com.android.ttcjpaysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class TTCJPayAutoAlignmentTextView extends AppCompatTextView {
    /**
     * Reset on every onDraw and read by drawJustifiedLine, so it holds a meaningful value only
     * during a draw pass.
     */
    private int baselineY;
    private int viewWidth;

    public TTCJPayAutoAlignmentTextView(Context context) {
        super(context);
    }

    public TTCJPayAutoAlignmentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTCJPayAutoAlignmentTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // Draws the text line by line, stretching every line but the last to the full width.
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = this.getDrawableState();
        // The target width that every justified line is stretched to fill.
        this.viewWidth = this.getMeasuredWidth();
        String text = this.getText().toString();
        this.baselineY = 0;
        this.baselineY = (int) (this.baselineY + (this.getTextSize() - 2.0F));
        Layout layout = this.getLayout();
        // Before the view is laid out there is no Layout, so nothing is drawn.
        if (layout == null) {
            return;
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // For example, with ascent -30 and descent 8, ceil(38) is 38; with a multiplier of 1.2 and
        // an added 4, that gives 38*1.2+4 = 49.6, cast to 49 pixels between baselines.
        int baselineInterval = (int) ((int) Math.ceil(metrics.descent - metrics.ascent) * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        for (int i = 0; i < layout.getLineCount(); ++i) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            // The natural width of the whole line, including any indent; justification adds the
            // difference between this and viewWidth.
            float width = StaticLayout.getDesiredWidth(text, start, end, this.getPaint());
            String line = text.substring(start, end);
            if (i < layout.getLineCount() - 1) {
                if (this.shouldJustify(line)) {
                    this.drawJustifiedLine(canvas, start, line, width);
                } else {
                    canvas.drawText(line, 0.0F, this.baselineY, paint);
                }
            } else {
                canvas.drawText(line, 0.0F, this.baselineY, paint);
            }

            this.baselineY += baselineInterval;
        }

    }

    // Draws the line char by char, spreading the spare width evenly between the chars.
    private void drawJustifiedLine(Canvas canvas, int start, String line, float width) {
        float drawingX = 0.0F;
        String text;
        // An indent of two ASCII spaces is drawn at its natural width and removed before
        // stretching; isIndented needs more than three characters, so the indent is never the
        // whole line.
        if (this.isIndented(start, line)) {
            text = "  ";
            canvas.drawText(text, 0.0F, this.baselineY, this.getPaint());
            drawingX = 0.0F + StaticLayout.getDesiredWidth(text, this.getPaint());
            line = line.substring(2);
        }

        int startIndex = 0;
        // A leading pair of ideographic spaces is drawn unstretched.
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            startIndex = 2;
            text = line.substring(0, startIndex);
            float w = StaticLayout.getDesiredWidth(text, this.getPaint());
            canvas.drawText(text, drawingX, this.baselineY, this.getPaint());
            drawingX += w;
        }

        // Splits the spare width over the gaps between characters. For example, a 300-pixel view
        // with a 270-pixel line of 11 characters gives (300-270)/10 = 3 pixels. The count uses the
        // line after the indent is removed, while width covers the full line.
        float spaceWidth = (this.viewWidth - width) / (line.length() - 1);

        for (int x = startIndex; x < line.length(); ++x) {
            text = String.valueOf(line.charAt(x));
            float cw = StaticLayout.getDesiredWidth(text, this.getPaint());
            canvas.drawText(text, drawingX, this.baselineY, this.getPaint());
            // Each character advances by its own width plus the shared gap.
            drawingX += cw + spaceWidth;
        }

    }

    private boolean isIndented(int start, String text) {
        return text.length() > 3 && text.charAt(0) == ' ' && text.charAt(1) == ' ';
    }

    private boolean shouldJustify(String text) {
        // Null or empty lines, and lines ending in a newline (the end of a paragraph), are drawn
        // without justification.
        return text != null && text.length() != 0 ? text.charAt(text.length() - 1) != '\n' : false;
    }
}
