/*
 * Drives a labeled input field. The edit text shows a hint while empty and unfocused; on focus the
 * hint gives way to a label that slides in, and the label line also carries error messages and
 * bank labels with icons. The constructor finds the views and wires the click, focus, touch and
 * text listeners once. The callbacks set through the setters are read when events fire, so they
 * may be set afterwards. setConfig must be called before clearError runs, because clearError
 * restores config.label. Subclasses such as ReservedMobileHolder use the validator, focus and
 * clear slots.
 */
package g.channel.union;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;

/**
 * 可输入框holder
 * hint：      输入提示
 * clear icon：输入清除图标
 */

public class InputFieldHolder extends ViewWrapper {
    private TextView labelView;
    private TextView rightLabelView;
    private ImageView iconView;
    private TextView hintView;
    private ImageView clearIcon;
    private ImageView infoIcon;
    private ImageView infoIconNotFocus;
    private TTCJPayPasteAwareEditText editText;
    private View dividerView;
    private LinearLayout labelLayout;
    /**
     * Lets the fade animation and the ErrorStateListener fire only when the error state flips, not
     * on every showError or clearError call.
     */
    private boolean errorShown;   // 错误提示信息是否展示
    /**
     * Read only by showLabelWithIcon, so its fade plays once until setLabelShown(false) resets it.
     */
    private boolean labelShown;   // 是否展示input的label
    /**
     * Set by setInfoClickListener and cleared by hideInfoIcons; while false, updateInfoIcons
     * leaves both icons alone.
     */
    private boolean infoIconsEnabled; // 问号是否展示
    private InputConfig config;
    private ErrorStateListener errorListener;
    private View.OnFocusChangeListener focusListener;
    private InputValidator validator;
    private ClearListener clearListener;
    private KeyboardHelper keyboardHelper;
    private RightLabelClickListener rightLabelListener;

    public InputFieldHolder(View rootView) {
        // Uses a KeyboardHelper built with false and null when the caller supplies none.
        this(rootView, new KeyboardHelper(false, null));
    }

    public InputFieldHolder(View rootView, KeyboardHelper keyboardHelper) {
        super(rootView);
        editText = rootView.findViewById(R.id.et_input);
        hintView = rootView.findViewById(R.id.tv_input_hint);
        labelView = rootView.findViewById(R.id.tv_label);
        rightLabelView = rootView.findViewById(R.id.tv_right_label);
        iconView = rootView.findViewById(R.id.iv_icon);
        clearIcon = rootView.findViewById(R.id.iv_close);
        infoIcon = rootView.findViewById(R.id.iv_info);
        infoIconNotFocus = rootView.findViewById(R.id.iv_info_not_focus);

        dividerView = rootView.findViewById(R.id.divider_input);
        labelLayout = rootView.findViewById(R.id.layout_label);

        this.keyboardHelper = keyboardHelper;

        initClickListeners();
    }

    private void initClickListeners() {
        // A tap anywhere on the row moves focus to the edit text, and the keyboard is shown only
        // if the field accepts focus in touch mode.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.requestFocus();
                if (editText.isFocusable() && editText.isFocusableInTouchMode()) {
                    keyboardHelper.show(getContext(), editText);
                }
            }
        });
        initTextListeners();

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs afterTextChanged, which hides the clear icon before the
                // ClearListener is told.
                editText.setText("");
                if (clearListener != null) {
                    clearListener.onClear();
                }
            }
        });

        rightLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightLabelListener != null) {
                    rightLabelListener.onRightLabelClick();
                }
            }
        });
    }

    public void setConfig(InputConfig config) {
        this.config = config;
        labelView.setText(this.config.label);
        hintView.setText(this.config.hint);

        // An empty or null right label is both hidden and blanked, so stale text cannot reappear
        // if it is made visible later.
        if (!TextUtils.isEmpty(this.config.rightLabelText)) {
            rightLabelView.setVisibility(View.VISIBLE);
            rightLabelView.setText(this.config.rightLabelText);
        } else {
            rightLabelView.setVisibility(View.GONE);
            rightLabelView.setText("");
        }
    }

    public String getText2() {
        return editText.getText().toString();
    }

    public void setInfoClickListener(SafeClickListener listener) {
        // Enabling shows whichever icon matches the current focus. A null listener still shows the
        // icons, only without click handling.
        infoIconsEnabled = true;
        updateInfoIcons();

        if (listener != null) {
            infoIcon.setOnClickListener(listener);
            infoIconNotFocus.setOnClickListener(listener);
        }
    }

    public void hideInfoIcons() {
        infoIconsEnabled = false;
        infoIcon.setVisibility(View.GONE);
        infoIconNotFocus.setVisibility(View.GONE);
    }

    private void updateInfoIcons() {
        if (!infoIconsEnabled) {
            return;
        }

        // While enabled, exactly one of the two icons is visible: the focused icon while the edit
        // text has focus, the other one otherwise.
        if (editText.hasFocus()) {
            infoIcon.setVisibility(View.VISIBLE);
            infoIconNotFocus.setVisibility(View.GONE);
        } else {
            infoIcon.setVisibility(View.GONE);
            infoIconNotFocus.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorListener(ErrorStateListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setRightLabelListener(RightLabelClickListener listener) {
        this.rightLabelListener = listener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setValidator(InputValidator validator) {
        this.validator = validator;
    }

    public void setClearListener(ClearListener listener) {
        this.clearListener = listener;
    }

    public void setKeyboardHelper(KeyboardHelper keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
        // A helper swapped in while the field already has focus shows the keyboard at once, since
        // no focus change will trigger it.
        if (editText.hasFocus()) {
            this.keyboardHelper.show(getContext(), editText);
        }
    }

    public void showError(String errorMessage) {
        // Repeated calls only replace the message. The fade and the listener callback run on the
        // first call after a clear.
        if (!errorShown) {
            animateLabelFade();

            if (errorListener != null) {
                errorListener.onErrorStateChanged(true);
            }
        }

        errorShown = true;
        labelView.setText(errorMessage);
        labelView.setTextColor(ResourceUtils.getLinkTextColor());
        dividerView.setBackgroundColor(ResourceUtils.getLinkTextColor());
        iconView.setVisibility(View.GONE);
        // Any bank icon from showLabelWithIcon is dropped so it does not sit beside the error
        // text.
        iconView.setImageBitmap(null);
    }

    public void clearError() {
        if (errorShown) {
            animateLabelFade();

            if (errorListener != null) {
                errorListener.onErrorStateChanged(false);
            }
        }

        errorShown = false;
        labelView.setText(config.label);
        labelView.setTextColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
        // The divider color follows focus: black_34 while focused, gray_232 otherwise, matching
        // the focus listener.
        if (getEditText().hasFocus()) {
            dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_black_34));
        } else {
            dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
        }
        iconView.setVisibility(View.GONE);
        iconView.setImageBitmap(null);
    }

    public TTCJPayPasteAwareEditText getEditText() {
        return editText;
    }

    public boolean hasError() {
        return errorShown;
    }

    public boolean isInvalid(String text) {
        // Without a validator, every text counts as valid.
        if (validator != null) {
            return validator.isInvalid(text);
        }
        return false;
    }

    private void initTextListeners() {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Icons are updated first, then the hint and label, and the external focusListener
                // runs last, so it sees the row already updated.
                updateClearIcon();
                updateInfoIcons();

                if (!hasFocus) {
                    // On blur, the hint returns only for empty text. INVISIBLE keeps the label's
                    // space so the row height does not jump.
                    if (editText.getText().length() == 0) {
                        hintView.setVisibility(View.VISIBLE);
                        labelLayout.setVisibility(View.INVISIBLE);
                    }
                    dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                } else {
                    // focus改变触发键盘显示
                    keyboardHelper.show(getContext(), editText);
                    showHint();
                    animateDividerFocus();
                }

                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (editText.isFocusable() && editText.isFocusableInTouchMode()) {
                    keyboardHelper.show(getContext(), editText);
                    editText.requestFocus();
                }
                // Returns false so the edit text still handles the touch itself, for example
                // cursor placement.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateClearIcon();
            }
        });
    }

    // 有内容且有焦点时显示清空图标
    private void updateClearIcon() {
        // The clear icon is visible only when the field has both text and focus; either missing
        // hides it.
        if (editText.getText().length() == 0) {
            clearIcon.setVisibility(View.GONE);
        } else if (editText.hasFocus()) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    // 显示Label
    public void showHint() {
        // Acts only on an empty field. With text present the label is already showing, so no
        // slide-in is replayed.
        if (editText.getText().length() == 0) {
            hintView.setVisibility(View.INVISIBLE);
            animateLabelIn();
        }
    }

    public void onHintUpdated(String text) {
        // do nothing
    }

    // 带icon的label
    public void showLabelWithIcon(String msg, String bankIconUrl) {
        if (!labelShown) {
            animateLabelFade();
            labelShown = true;
        }

        // clearError resets the label to config.label and hides the icon, so it must run before
        // the new message and icon are applied.
        clearError();
        labelView.setText(msg);
        // The icon may arrive later from the network, while the view is made visible immediately.
        BankListHolder.loadBankIcon(bankIconUrl, iconView);
        iconView.setVisibility(View.VISIBLE);
    }

    // 动画展示Label
    private void animateLabelIn() {
        labelLayout.setVisibility(View.VISIBLE);

        float fromX = 0.0f;
        float toX = 0.0f;
        // The label starts one label-height lower and slides up to its place while fading in; a 20
        // px tall label starts 20 px down. The set shares one interpolator and runs for 250 ms.
        float fromY = labelLayout.getHeight();
        float toY = 0.0f;

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX,// 起始坐标
                Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alpha);

        set.setDuration(250);
        labelLayout.startAnimation(set);
    }

    private void animateLabelFade() {
        // A single 400 ms fade-in animation is started on both the label and the icon, so they
        // fade together.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        labelLayout.setVisibility(View.VISIBLE);
        labelView.startAnimation(animation);
        iconView.startAnimation(animation);
    }

    private void animateDividerFocus() {
        // Animates the divider's background between the two given colors as ARGB values. Blur sets
        // the divider color without animation.
        ObjectAnimator.ofArgb(dividerView, "backgroundColor", Color.parseColor("#e8e8e8"), Color.parseColor("#222222")).start();
    }

    public void setLabelShown(boolean labelShown) {
        this.labelShown = labelShown;
    }


    // 输入内容校验函数
    public interface InputValidator {
        boolean isInvalid(String input);
    }

    public interface ClearListener {
        void onClear();
    }

    public interface ErrorStateListener {
        void onErrorStateChanged(boolean errorShown);
    }

    public interface RightLabelClickListener {
        void onRightLabelClick();
    }

    /**
     * The private fields are read directly by the enclosing holder. The right label text is
     * optional, and the constructors take the hint before the label.
     */
    public static class InputConfig {
        private String label;
        private String hint;
        private String rightLabelText;

        public InputConfig(String hint, String label) {
            this.hint = hint;
            this.label = label;
        }

        public InputConfig(String hint, String label, String rightLabelText) {
            this(hint, label);
            this.rightLabelText = rightLabelText;
        }
    }
}
