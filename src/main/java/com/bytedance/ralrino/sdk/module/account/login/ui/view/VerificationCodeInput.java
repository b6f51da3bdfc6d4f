/*
 * Shows a code as four TextView boxes fed by one EditText from view_verify_code, with the
 * EditText's cursor hidden. After every text change the watcher stores the text in code and tells
 * the optional CompleteListener whether MAX characters are reached. On completion it also hides
 * the soft keyboard, then redraws each box with one character or a blank. clearCode empties the
 * EditText, which runs the same path.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import g.channel.union.R;

public class VerificationCodeInput extends RelativeLayout {
    private static final int MAX = 4;//验证码的位数
    private TextView[] codeViews;// 验证码的文本内容
    private EditText editText;//输入框
    /**
     * Holds the latest full text of the EditText, refreshed on every change.
     */
    private String code;
    private CompleteListener completeListener;

    private View[] codeDividers;


    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 导入布局
        inflate(context, R.layout.view_verify_code, this);

        // 初始化4个TextView
        codeViews = new TextView[MAX];
        // The array is sized by MAX but the four ids are fixed, so MAX and the layout must change
        // together.
        codeViews[0] = (TextView) findViewById(R.id.tv_0);
        codeViews[1] = (TextView) findViewById(R.id.tv_1);
        codeViews[2] = (TextView) findViewById(R.id.tv_2);
        codeViews[3] = (TextView) findViewById(R.id.tv_3);
        // 输入框，不显示光标
        editText = (EditText) findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);
        bindTextWatcher();// 绑定TextWatcher
    }

    private void bindTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editText.getText().toString();
                if (completeListener != null) {
                    // Any length of MAX or more completes. With 5 characters, onComplete gets all
                    // 5 while only the first 4 appear in the boxes.
                    if (code.length() >= MAX) {
                        completeListener.onComplete(code);
                        // 隐藏软键盘
                        if (getContext() != null && editText != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    } else {
                        completeListener.onIncomplete();
                    }
                }
                // Boxes are redrawn after the listener call. For "12" the boxes read 1, 2, blank,
                // blank.
                for (int i = 0; i < MAX; i++) {
                    if (i < code.length()) {
                        codeViews[i].setText(String.valueOf(code.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    //设置验证码输入完成监听器
    public void setOnCompleteListener(CompleteListener completeListener) {
        // Passing null stops onComplete and onIncomplete calls, while the boxes still update.
        this.completeListener = completeListener;
    }

    //清空验证码
    public void clearCode() {
        // The watcher then reports onIncomplete and blanks all boxes.
        editText.setText("");
    }

    public interface CompleteListener {
        //如果验证码小于设置的位数
        void onIncomplete();

        //验证码达到设置的位数
        void onComplete(String content);
    }

}
