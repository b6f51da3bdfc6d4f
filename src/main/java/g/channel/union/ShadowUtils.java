/*
 * Gives a view a rounded background with a drop shadow. applyShadow puts the view on a software
 * layer and sets a ShadowDrawable as its background. On each draw, the drawable insets its bounds
 * by the shadow radius and shifts them against the offset. It then paints the shadow through a
 * shadow-layer paint and, on top, the background as a horizontal gradient from the first colour to
 * the last. A single colour is passed as a two-element array, which gives a flat fill.
 */
package g.channel.union;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a rounded background (one colour, or a left-to-right gradient) with a soft shadow
 * around it.
 */
public class ShadowUtils {

    public static void applyShadow(View view, int bgColor, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        applyShadow(view, new int[]{bgColor, bgColor}, radius, shadowColor, shadowRadius, dx, dy);
    }

    public static void applyShadow(View view, int[] bgColors, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        if (view == null) {
            return;
        }
        // Before API 28, hardware rendering applies setShadowLayer only to text, so the shadow
        // needs a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(bgColors, radius, shadowColor, shadowRadius, dx, dy));
    }

    static class ShadowDrawable extends Drawable {
        private final int[] colors;
        private final int radius;
        private final int shadowRadius;
        private final int dx;
        private final int dy;
        private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        ShadowDrawable(int[] colors, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
            this.colors = colors;
            this.radius = radius;
            this.shadowRadius = shadowRadius;
            this.dx = dx;
            this.dy = dy;
            // The shadow paint's own fill is colour 0 (fully transparent), so only its shadow
            // layer shows; the background paint then covers the shape.
            shadowPaint.setColor(0);
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            // Example: bounds 0,0,200,100 with shadowRadius 10, dx 0 and dy 4 give a rect of
            // 10,6,190,86. This leaves room inside the bounds for the blur and the offset shadow.
            rect.set(getBounds().left + shadowRadius - dx, getBounds().top + shadowRadius - dy,
                    getBounds().right - shadowRadius - dx, getBounds().bottom - shadowRadius - dy);
            // The gradient is rebuilt on every draw because it spans the rect's current left and
            // right. Colours between the first and last entries are never used.
            bgPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors[0], colors[colors.length - 1], Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radius, radius, shadowPaint);
            canvas.drawRoundRect(rect, radius, radius, bgPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the colour filter affect only the background paint; the shadow keeps its
            // colour.
            bgPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            bgPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
