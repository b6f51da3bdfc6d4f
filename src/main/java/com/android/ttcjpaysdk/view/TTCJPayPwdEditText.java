/*
 * Draws a fixed number of password cells (six unless set in XML) over an EditText: a border,
 * dividers between cells, one dot per entered character and an optional cursor bar in the next
 * empty cell. Text changes flow through one TextWatcher that records the old and new lengths,
 * forwards each callback to an optional listener and fires a completion callback when the length
 * reaches the cell count. When plain display is enabled, the newest character is drawn as text and
 * a delayed task switches it back to a dot. Sizes from onSizeChanged drive all drawing
 * coordinates.
 */
package com.android.ttcjpaysdk.view;


import g.channel.union.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.ralrino.DensityUtils;

/**
 * 满足密码输入的EditText
 * 每一格绘制圆点，最近输入的一位可短暂以明文展示
 */
public class TTCJPayPwdEditText extends AppCompatEditText {
    /**
     * strokePaint draws the border and dividers, dotPaint the masked characters, and textPaint the
     * single character shown as text.
     */
    private Paint strokePaint;
    private Paint dotPaint;
    private Paint textPaint;
    /**
     * cursorColor copies this value when each instance is built, so reassigning it later affects
     * only views created afterwards.
     */
    public static String errorColor = "#f85959";

    /**
     * drawBorder draws a plain rectangle only for 0; any other shapeStyle value gives a rounded
     * rectangle.
     */
    private final int shapeRectStyle = 0;
    private final int shapeRoundStyle = 1;

    private final int defaultShapeStyle = shapeRectStyle;
    private final int defaultCount = 6;
    private final float defaultRadius = dpToPx(6);
    private final float defaultStrokeWidth = dpToPx(1);
    private final int defaultStrokeColor = Color.parseColor("#cecece");
    private final int defaultDotColor = Color.parseColor("#2c2f36");
    private final float defaultDotRadius = dpToPx(6);

    private float itemWidth;
    private int mWidth;
    private int mHeight;

    /**
     * With showPwd on, each edit sets dotVisible to false so the last character is drawn as text
     * until the delayed task or a dot draw sets it back to true; with showPwd off it stays true.
     */
    private volatile boolean showPwd = false;
    private volatile boolean dotVisible = true;

    /**
     * 以下为自定义属性
     */
    private int shapeStyle;
    private int mCount;
    private float strokeWidth;
    private int strokeColor;
    private float strokeRadius;
    private int dotColor;
    private float dotRadius;
    private float itemOffset; //笔迹偏移量

    public TTCJPayPwdEditText(Context context) {
        this(context, null);
    }

    public TTCJPayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public TTCJPayPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }


    /**
     * Each missing attribute falls back to its default; this must run before init, which builds
     * the paints, filter and offset from these values.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TTCJPayPwdEditText);
        shapeStyle = typedArray.getInt(R.styleable.TTCJPayPwdEditText_TTCJPayPwdEditShapeStyle, defaultShapeStyle);
        mCount = typedArray.getInt(R.styleable.TTCJPayPwdEditText_TTCJPayPwdCount, defaultCount);
        strokeColor = typedArray.getColor(R.styleable.TTCJPayPwdEditText_TTCJPayStrokeColor, defaultStrokeColor);
        strokeWidth = typedArray.getDimension(R.styleable.TTCJPayPwdEditText_TTCJPayStrokeWidth, defaultStrokeWidth);
        strokeRadius = typedArray.getDimension(R.styleable.TTCJPayPwdEditText_TTCJPayStrokeRadius, defaultRadius);
        dotColor = typedArray.getColor(R.styleable.TTCJPayPwdEditText_TTCJPayDotColor, defaultDotColor);
        dotRadius = typedArray.getDimension(R.styleable.TTCJPayPwdEditText_TTCJPayDotRadius, defaultDotRadius);
        showPwd = typedArray.getBoolean(R.styleable.TTCJPayPwdEditText_TTCJPayIsShowPwd, false);
        dotVisible = !showPwd;
        typedArray.recycle();
    }


    private void init() {
        //初始化边框画笔
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        //初始化点画笔
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(dotColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(DensityUtils.dipToPx(getContext(), 32));

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            // Color.parseColor throws on a null or malformed string. cursorColor is parsed here,
            // at construction, and again in setCursorStyle.
            cursorPaint.setColor(Color.parseColor(cursorColor));
        } catch (Exception e) {
            cursorPaint.setColor(Color.parseColor("#f85959"));
        }
        textPaint.setStyle(Paint.Style.FILL);
        // A stroke is centred on its path, so insetting every line by half the stroke width keeps
        // the whole stroke inside the view.
        itemOffset = strokeWidth / 2f;

        setCursorVisible(false);
        // Capping the text at mCount keeps currentLength within the cell count, so drawDots never
        // indexes past the last cell and the completion check can test for an exact match.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCount)});
        setBackgroundColor(Color.WHITE);
        setMaxLines(1);
        // The view can't take focus, so its text changes through calls on the view rather than
        // focused typing.
        setFocusable(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(charSequence, start, count, after);
                }
                // Saved before the change so onTextChanged and drawDots can tell an insertion from
                // a deletion.
                previousLength = charSequence.toString().length();
                dotVisible = !showPwd;
            }

            @SuppressLint("TTCJPostDelayLeakDetector")
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(charSequence, start, before, count);
                }
                currentLength = charSequence.toString().length();

                // Fires on every change that leaves the text exactly mCount long, including a
                // second full-length replacement.
                if (currentLength == mCount && onPasswordCompleteListener != null) {
                    onPasswordCompleteListener.onPasswordComplete(charSequence.toString());
                }
                // Only growth schedules the switch back to dots; 100 ms later the last character
                // is redrawn as a dot.
                if (currentLength > previousLength) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dotVisible = true;
                            postInvalidate();
                        }
                    }, 100);
                }
            }


            @Override
            public void afterTextChanged(Editable editable) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(editable);
                }
            }
        });
    }

    private int previousLength;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Cells share the width left after one stroke width: a 600 px wide view with a 2 px stroke
        // and 6 cells gives itemWidth 598 / 6 ≈ 99.67 px.
        itemWidth = (mWidth - strokeWidth) / mCount;
    }


    private int currentLength;

    @Override
    protected void onDraw(Canvas canvas) {
        //在这里分别绘制边框+边框分割线+以及点
        drawBorder(canvas);
        drawDividers(canvas);
        drawDots(canvas);

    }

    private void drawDots(Canvas canvas) {
        // Slots are counted from 1, so cell i starts at itemOffset + itemWidth * (i - 1); in the
        // example above the third dot's centre is at 1 + 49.83 + 199.33 ≈ 250.17 px.
        for (int i = 1; i <= currentLength; i++) {
            if (i == currentLength) {
                // The last character is shown as text only while dotVisible is false and the text
                // did not shrink; deleting always leaves dots.
                if (!dotVisible && currentLength >= previousLength) {
                    Editable editable = getText();
                    String str = editable.subSequence(i - 1, i).toString();
                    canvas.drawText(str, itemOffset + itemWidth / 3 + itemWidth * (i - 1),
                            mHeight / 2 + DensityUtils.dipToPx(getContext(), 12), textPaint);
                } else {
                    canvas.drawCircle(itemOffset + itemWidth / 2 + itemWidth * (i - 1), mHeight / 2, dotRadius, dotPaint);
                    // Drawing the last dot keeps the flag set, so later redraws show a dot until
                    // the next edit.
                    dotVisible = true;
                }
            } else {
                canvas.drawCircle(itemOffset + itemWidth / 2 + itemWidth * (i - 1), mHeight / 2, dotRadius, dotPaint);
            }
        }
        // The cursor is a 2 dp by 20 dp rounded bar centred in cell index currentLength, the first
        // empty cell, and is skipped once every cell is filled.
        if (showCursor && currentLength < mCount) {
            RectF rectF = new RectF(itemOffset + itemWidth / 2 - DensityUtils.dipToPx(getContext(), 1) + itemWidth * currentLength,
                    mHeight / 2 - DensityUtils.dipToPx(getContext(), 10),
                    itemOffset + itemWidth / 2 + DensityUtils.dipToPx(getContext(), 1) + itemWidth * currentLength,
                    mHeight / 2 + DensityUtils.dipToPx(getContext(), 10));

            canvas.drawRoundRect(rectF, DensityUtils.dipToPx(getContext(), 1), DensityUtils.dipToPx(getContext(), 1), cursorPaint);

        }

    }

    private void drawDividers(Canvas canvas) {
        if (mCount == 1) {
            return;
        }
        // Draws mCount - 1 vertical lines at the cell boundaries, inset by itemOffset at top and
        // bottom.
        for (int i = 1; i < mCount; i++) {
            canvas.drawLine(itemOffset + itemWidth * i, itemOffset, itemOffset + itemWidth * i, mHeight - itemOffset, strokePaint);
        }
    }

    private void drawBorder(Canvas canvas) {
        if (shapeStyle == shapeRectStyle) {
            canvas.drawRect(itemOffset, itemOffset, mWidth - itemOffset, mHeight - itemOffset, strokePaint);
        } else {
            RectF rectF = new RectF(itemOffset, itemOffset, mWidth - itemOffset, mHeight - itemOffset);
            canvas.drawRoundRect(rectF, strokeRadius, strokeRadius, strokePaint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves Enter unhandled here, so it never reaches the EditText and
        // inserts nothing.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * dp转换成px
     */
    private float dpToPx(int value) {
        // Called from field initializers, which run after the superclass constructor, so resources
        // are already available.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnPasswordCompleteListener {
        void onPasswordComplete(String pwd);
    }

    private OnPasswordCompleteListener onPasswordCompleteListener;

    /**
     * Sets the single completion listener. Each call replaces the previous one, and null removes
     * it.
     */
    public void setOnPasswordCompleteListener(OnPasswordCompleteListener listener) {
        onPasswordCompleteListener = listener;
    }

    public interface TextChangeListener {
        void afterTextChanged(Editable editable);

        void beforeTextChanged(CharSequence charSequence, int start, int count, int after);

        void onTextChanged(CharSequence charSequence, int start, int before, int count);
    }

    private TextChangeListener textChangeListener;

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }


    private Paint cursorPaint; //光标绘画
    private volatile boolean showCursor = false; //是否展示光标
    private String cursorColor = errorColor;

    /**
     * An invalid or null color is still stored but the paint falls back to the fixed red; neither
     * change is redrawn here, so it shows at the next draw.
     */
    public void setCursorStyle(boolean showCursor, String color) {
        this.showCursor = showCursor;
        this.cursorColor = color;
        try {
            cursorPaint.setColor(Color.parseColor(color));
        } catch (Exception e) {
            cursorPaint.setColor(Color.parseColor("#f85959"));
        }
    }


}
