/*
 * Presents a numeric keypad built on the platform KeyboardView, which loads its keys from an XML
 * keyboard resource and acts as its own action listener. onKey maps each key code to a callback:
 * -5 deletes, -4 signals done, -10 types X only while the X key is shown, -300 is ignored, and any
 * other code is sent as the character with that code. onDraw paints over the special keys after
 * the base drawing, giving them a shared background plus a label or the delete icon. The X key
 * starts hidden or shown from the TTCJPayShowX attribute, and useDoneKeyboard swaps in a layout
 * that includes a done key.
 */
package com.android.ttcjpaysdk.view;


import g.channel.union.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.ralrino.DensityUtils;

public class TTCJPayKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    private static final String TAG = "PwdKeyboardView";
    /**
     * Code of the placeholder key, which draws only a background and produces no input.
     */
    private static final int KEY_CODE_EMPTY = -300;
    private static final int KEY_CODE_X = -10;
    private KeyListener keyListener;
    private DoneListener doneListener;
    /**
     * When false, the X key still draws its background and takes taps, but it shows no label and
     * types nothing.
     */
    private boolean showXKey;
    private Paint textPaint;
    /**
     * Position of the delete icon, computed on the first draw and reused afterwards; it is not
     * recomputed when the keyboard is swapped.
     */
    private Rect iconRect;

    public TTCJPayKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public TTCJPayKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        Keyboard keyboard = new Keyboard(context, R.xml.tt_cj_pay_key_board_number);
        this.setKeyboard(keyboard);
        this.setEnabled(true);
        this.setFocusable(true);
        // Key previews are off, so pressed digits never appear in a popup.
        this.setPreviewEnabled(false);
        this.setOnKeyboardActionListener(this);
        this.initPaint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TTCJPayKeyboardView);
        // Defaults to false, so the X key stays blank unless the layout enables it.
        this.showXKey = typedArray.getBoolean(R.styleable.TTCJPayKeyboardView_TTCJPayShowX, false);
        typedArray.recycle();
    }

    public void useDoneKeyboard() {
        Keyboard keyboard = new Keyboard(this.getContext(), R.xml.tt_cj_pay_key_board_number_contains_done);
        // Replaces the whole key set; the listeners and showXKey live on the view, so they carry
        // over.
        this.setKeyboard(keyboard);
    }

    public void showXKey() {
        this.showXKey = true;
        // invalidate triggers onDraw again, so the X label appears or disappears immediately.
        this.invalidate();
    }

    public void hideXKey() {
        this.showXKey = false;
        this.invalidate();
    }

    // Custom drawing for the X, done, empty and delete keys.
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Keyboard.Key key : this.getKeyboard().getKeys()) {
            // The X label is 22dp and centred on the key.
            if (key.codes[0] == -10) {
                this.drawKeyBackground(key, canvas);
                if (this.showXKey) {
                    this.drawKeyText(key, canvas, DensityUtils.dipToPx(this.getContext(), 22.0F), 0);
                }
            }

            if (key.codes[0] == -4) {
                this.drawKeyBackground(key, canvas);
                // The done label is 16dp and shifted right by a third of the key width; for
                // example, a 120px key moves it 40px right of centre.
                this.drawKeyText(key, canvas, DensityUtils.dipToPx(this.getContext(), 16.0F), key.width / 3);
            }

            if (key.codes[0] == -300) {
                this.drawKeyBackground(key, canvas);
            }

            if (key.codes[0] == -5) {
                this.drawKeyBackground(key, canvas);
                Drawable drawable = this.getResources().getDrawable(R.drawable.tt_cj_pay_icon_pwd_delete);
                this.drawKeyIcon(key, canvas, drawable);
            }
        }
    }

    private void drawKeyBackground(Keyboard.Key key, Canvas canvas) {
        Drawable drawable = this.getResources().getDrawable(R.drawable.tt_cj_pay_bg_pwd_delete_and_empty_key_board);
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        drawable.draw(canvas);
    }

    // Centers the icon in the key, scaled down to fit; the bounds are computed once and cached.
    private void drawKeyIcon(Keyboard.Key key, Canvas canvas, Drawable drawable) {
        if (drawable != null) {
            int iconWidth = 0;
            int iconHeight = 0;
            if (this.iconRect == null || this.iconRect.isEmpty()) {
                iconWidth = drawable.getIntrinsicWidth();
                iconHeight = drawable.getIntrinsicHeight();
                // Only one side is clamped: an icon 60x40 on a key 48 wide becomes 48x32, with the
                // height scaled by 48/60; if the width fits but the height does not, the height is
                // clamped and the width scaled instead.
                if (iconWidth > key.width) {
                    iconWidth = key.width;
                    iconHeight = (int) (1.0F * (float) iconWidth / (float) drawable.getIntrinsicWidth() * (float) iconHeight);
                } else if (iconHeight > key.height) {
                    iconHeight = key.height;
                    iconWidth = (int) (1.0F * (float) iconHeight / (float) drawable.getIntrinsicHeight() * (float) iconWidth);
                }

                // Centres the icon box on the key's midpoint.
                int iconDrawInitialX = key.x + key.width / 2 - iconWidth / 2;
                int iconDrawInitialY = key.y + key.height / 2 - iconHeight / 2;
                this.iconRect = new Rect(iconDrawInitialX, iconDrawInitialY, iconDrawInitialX + iconWidth, iconDrawInitialY + iconHeight);
            }

            if (this.iconRect != null && !this.iconRect.isEmpty()) {
                drawable.setBounds(this.iconRect);
                drawable.draw(canvas);
            }
        }

    }

    private void drawKeyText(Keyboard.Key key, Canvas canvas, int textSize, int offSetX) {
        if (key.label != null) {
            this.textPaint.setTextSize((float) textSize);
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // The baseline centres the font box vertically as key.y + height/2 + (bottom-top)/2 -
            // bottom; with top -28 and bottom 7 on a key at y=100 that is 80 high, this gives
            // 100+40+17.5-7 = 150.5.
            canvas.drawText(key.label.toString(), (float) (key.x + key.width / 2 + offSetX), (float) ((double) key.y + (double) key.height / 2.0D + (double) ((fontMetrics.bottom - fontMetrics.top) / 2.0F) - (double) fontMetrics.bottom), this.textPaint);
        }

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == -10) {
            // Taps on a hidden X key are dropped.
            if (this.showXKey && this.keyListener != null) {
                this.keyListener.onKeyInput("X");
            }

        } else {
            // Without a KeyListener no key has any effect, including done, even if a DoneListener
            // is set.
            if (this.keyListener != null) {
                if (primaryCode == -5) {
                    this.keyListener.onDeleteKey();
                } else if (primaryCode == -4) {
                    if (this.doneListener != null) {
                        this.doneListener.onDone();
                    }
                } else if (primaryCode != -300) {
                    // Any other code is taken as a character code; for example, 49 becomes "1".
                    this.keyListener.onKeyInput(String.valueOf((char) primaryCode));
                }
            }

        }
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    public void setOnKeyListener(KeyListener listener) {
        this.keyListener = listener;
    }

    public void setOnDoneListener(DoneListener listener) {
        this.doneListener = listener;
    }

    private void initPaint() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; centre alignment makes the x passed to drawText the
        // middle of the label.
        this.textPaint = new Paint(1);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize((float) DensityUtils.dipToPx(this.getContext(), 24.0F));
        this.textPaint.setColor(this.getContext().getResources().getColor(R.color.tt_cj_pay_color_black_34));
    }

    public interface DoneListener {
        void onDone();
    }

    public interface KeyListener {
        void onDeleteKey();

        void onKeyInput(String key);
    }
}
