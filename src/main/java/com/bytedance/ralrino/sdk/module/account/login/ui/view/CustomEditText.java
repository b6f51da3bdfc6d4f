/*
 * Provides a composite input row: an EditText plus clear, password-toggle and send-code views
 * inflated from custom_clearedittext, with the EditText styled from gsdk_account_custom_edittext
 * attributes. init() runs from every constructor and applies max length, hint, colors, text size,
 * single-line, IME options and input type. addTextChangedListener wraps the caller's watcher so
 * that the clear icon's visibility follows whether the text is empty. onClick handles the clear
 * and show/hide-password icons.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import g.channel.union.PasswordViewUtils;
import g.channel.union.R;

/***
 * 可以设置文字颜色，大小输入长度，默认提示文字颜色，提示文字
 */
public class CustomEditText extends LinearLayout implements View.OnClickListener {
    private ImageView pwdView;
    private EditText etInput;
    private TextView sendCodeView;
    private ImageView clearView;
    /**
     * Tracks whether the password is shown. It starts false, so the first tap on the toggle icon
     * reveals the text.
     */
    private boolean showPassword = false;

    public CustomEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CustomEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.custom_clearedittext, this, true);
        etInput = (EditText) findViewById(R.id.et_enter);
        clearView = (ImageView) findViewById(R.id.img_clear);
        clearView.setOnClickListener(this);
        pwdView = (ImageView) findViewById(R.id.img_show_hide_pwd);
        pwdView.setOnClickListener(this);
        sendCodeView = findViewById(R.id.send_code);

        // With a null AttributeSet, as passed by the one-argument constructor, each read below
        // falls back to its default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.gsdk_account_custom_edittext);

        int MaxLength = array.getInteger(R.styleable.gsdk_account_custom_edittext_gsdk_account_max_length, 0);
        // A length of 0 or an absent attribute adds no filter, while 11 limits input to 11
        // characters. setFilters replaces any filters the layout set.
        if (MaxLength > 0) {
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(MaxLength) {

            };
            etInput.setFilters(new InputFilter[]{filter});
        }

        String hintString = array.getString(R.styleable.gsdk_account_custom_edittext_gsdk_account_hint_text);
        if (hintString != null) {
            SpannableString ss = new SpannableString(hintString);
            etInput.setHint(ss);
        }

        // Colors not given in XML fall back to SDK colors read through the app context.
        etInput.setTextColor(array.getColor(R.styleable.gsdk_account_custom_edittext_gsdk_account_text_color, SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_login_with_pwd)));
        etInput.setHintTextColor(array.getColor(R.styleable.gsdk_account_custom_edittext_gsdk_account_hint_text_color, SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_color_hint_enter_phone)));

        // hasValue keeps the layout's size when the attribute is absent. The value is read as an
        // integer in sp, so 16 gives 16sp.
        if (array.hasValue(R.styleable.gsdk_account_custom_edittext_gsdk_account_text_size)) {
            etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, array.getInteger(R.styleable.gsdk_account_custom_edittext_gsdk_account_text_size, 0));
        }
        etInput.setSingleLine(array.getBoolean(R.styleable.gsdk_account_custom_edittext_gsdk_account_single_line, false));

        // -1 marks an unset option, so the layout's IME options are kept.
        int imeOptions = array.getInteger(R.styleable.gsdk_account_custom_edittext_android_imeOptions, -1);
        if (imeOptions != -1) {
            etInput.setImeOptions(imeOptions);
        }

        // The input type defaults to 1 when unset. Both branches apply the value that was read.
        int inputType = array.getInt(R.styleable.gsdk_account_custom_edittext_android_inputType, 1);
        if (inputType == 129) {
            etInput.setInputType(129);
        } else {
            etInput.setInputType(inputType);
        }
        // Recycle comes after the last read, and the TypedArray must not be used afterwards.
        array.recycle();
    }

    public EditText getEtInput() {
        return etInput;
    }

    public ImageView getClearView() {
        return clearView;
    }

    public ImageView getPwdView() {
        return pwdView;
    }

    public TextView getSendCodeView() {
        return sendCodeView;
    }

    /**
     * Each call adds another wrapper. The watcher must be non-null, because every callback is
     * forwarded to it. The clear icon tracks the text only through a watcher added here.
     */
    public void addTextChangedListener(final TextWatcher watcher) {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                watcher.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                watcher.onTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Visibility is updated before the caller's afterTextChanged. For example, typing
                // "a" shows the icon and deleting it hides the icon again.
                if (!TextUtils.isEmpty(editable.toString())) {
                    clearView.setVisibility(VISIBLE);
                } else {
                    clearView.setVisibility(GONE);
                }
                watcher.afterTextChanged(editable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_clear) {
            if (etInput != null) {
                // Emptying the text also hides the clear icon if a watcher was added through
                // addTextChangedListener.
                etInput.setText("");
            }
        } else if (id == R.id.img_show_hide_pwd) {
            if (etInput != null && pwdView != null) {
                // Flip the flag, then update the input and the icon from the same value so they
                // stay in step.
                showPassword = !showPassword;
                PasswordViewUtils.setPasswordVisible(showPassword, etInput);
                PasswordViewUtils.setPasswordIcon(showPassword, pwdView);
            }
        }
    }
}
