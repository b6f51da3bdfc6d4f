/*
 * Draws the image as a rounded rectangle that fills the whole view. On each draw the drawable is
 * turned into a bitmap, wrapped in a clamped BitmapShader and scaled so the image covers both
 * dimensions. The corner radius comes from an XML attribute, 4 dp by default.
 */
package com.android.ttcjpaysdk.view;


import g.channel.union.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralrino.DensityUtils;

/**
 * 将图片缩放铺满后按圆角矩形绘制
 */
public class TTCJPayRoundCornerImageView extends AppCompatImageView {
    public TTCJPayRoundCornerImageView(Context context) {
        this(context, null);
    }

    public TTCJPayRoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Matrix mMatrix;

    /**
     * Default used when no attributes are given; the constructor replaces it with the attribute
     * value or the same 4 dp.
     */
    private int cornerRadius = DensityUtils.dipToPx(getContext(), 4);

    private Paint paint;

    private BitmapShader shader;

    public TTCJPayRoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TTCJPayRoundCornerImageView);
        if (arr != null) {
            cornerRadius = (int) arr.getDimension(R.styleable.TTCJPayRoundCornerImageView_TTCJPayRoundCornerImageCornerRadius, DensityUtils.dipToPx(getContext(), 4));
            arr.recycle();
        }
        mMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A new shader is built on every draw, so a changed drawable shows without any extra
        // reset.
        Bitmap bitmap = toBitmap(getDrawable());
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // Uses the larger ratio so the image covers the view: a 100 by 50 bitmap in a 200 by 200
        // view gives scaleX 2 and scaleY 4, so scale 4 yields 400 by 200 and the extra 200 px on
        // the right are cut off.
        float scale = 1;
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            float scaleX = (getWidth() * 1f) / bitmap.getWidth();
            float scaleY = (getHeight() * 1f) / bitmap.getHeight();
            scale = Math.max(scaleX, scaleY);
        }
        // Only scaling is applied, so the image stays anchored at the top-left and any overflow is
        // on the right or bottom.
        mMatrix.setScale(scale, scale);

        shader.setLocalMatrix(mMatrix);
        paint.setShader(shader);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);


    }

    private Bitmap toBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables with no intrinsic size are rendered at the view's size; other non-bitmap
        // drawables get a new ARGB_8888 bitmap on every call.
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }


}
