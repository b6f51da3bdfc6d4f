/*
 * Specializes the input field for a bank-reserved mobile number. Input is capped at MAX_LENGTH
 * characters, spaced by SpaceFormatTextWatcher at positions 3 and 7, and valid only as at most 11
 * digits with spaces. A prefilled reservedMobile suppresses typing errors until it is cleared.
 * Every constructor calls initTextListeners after the base constructor, so these listeners sit on
 * top of the base ones and take its validator, focus and clear slots.
 */
package g.channel.union;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.android.ttcjpaysdk.view.TTCJPayPasteAwareEditText;

import java.util.Arrays;

/**
 * 银行预留手机号输入框
 */

public class ReservedMobileHolder extends InputFieldHolder {

    /**
     * The blur check accepts only non-empty text of exactly this length.
     */
    public static final int MAX_LENGTH = 13;

    // 银行预留手机号
    private String reservedMobile = null;

    public ReservedMobileHolder(View rootView) {
        super(rootView);

        initTextListeners();
    }

    public ReservedMobileHolder(View rootView, KeyboardHelper keyboardHelper) {
        super(rootView, keyboardHelper);

        initTextListeners();
    }

    public ReservedMobileHolder(View rootView, KeyboardHelper keyboardHelper, String reservedMobile) {
        super(rootView, keyboardHelper);

        this.reservedMobile = reservedMobile;

        initTextListeners();
    }

    public String getReservedMobile() {
        return reservedMobile;
    }

    public void clearReservedMobile() {
        // reservedMobile is nulled before the text is cleared, so the text watcher validates the
        // now-empty field, which counts as valid.
        if (reservedMobile != null && !TextUtils.isEmpty(reservedMobile)) {
            reservedMobile = null;
            getEditText().getText().clear();
        }
    }

    public void setReservedMobile(String reservedMobile) {
        // Stored before setText so the watcher sees a prefilled number and clears any error.
        // showHint runs first because it acts only while the field is still empty.
        this.reservedMobile = reservedMobile;

        showHint();
        getEditText().setText(reservedMobile);
        // Posted so the cursor move runs after the new text has been applied. The cursor goes to
        // the end of the current text.
        getEditText().post(new Runnable() {
            @Override
            public void run() {
                getEditText().setSelection(getEditText().getText().length());
            }
        });
    }

    private void initTextListeners() {
        getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_LENGTH)
        });
        setValidator(new InputValidator() {
            @Override
            public boolean isInvalid(String text) {
                // Spaces are ignored when counting, so 11 digits with separators pass and 12
                // digits fail.
                if (text.replace(" ", "").length() > 11) {
                    return true;
                }

                for (char c : text.toCharArray()) {
                    // Any character that is neither a digit nor a space char, such as a letter or
                    // dash, makes the text invalid.
                    if (!Character.isDigit(c) && !Character.isSpaceChar(c)) return true;
                }
                return false;
            }
        });
        getEditText().addTextChangedListener(new SpaceFormatTextWatcher(getEditText(), MAX_LENGTH, Arrays.asList(3, 7)) {
            @Override
            public void afterTextChanged(Editable editable) {
                // The base formatting runs first, and validity is then checked on the resulting
                // text.
                super.afterTextChanged(editable);

                // An error is shown only when the text is invalid and there is no
                // prefilled number.
                if (reservedMobile == null && isInvalid(editable.toString())) {
                    showError(getContext().getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile_error));
                } else {
                    clearError();
                }
            }
        });
        getEditText().setOnPasteListener(new TTCJPayPasteAwareEditText.PasteListener() {
            @Override
            public boolean onPaste(String pastedText) {
                // Spaces are stripped before validation. Valid text replaces the field with the
                // cursor at its end, and invalid text shows a toast; both paths return false.
                pastedText = pastedText.replace(" ", "");
                if (!isInvalid(pastedText)) {
                    getEditText().setText(pastedText);
                    getEditText().setSelection(getEditText().getText().length());
                    return false;
                } else {
                    UiUtils.showToast(getContext(), getContext().getString(R.string.tt_cj_pay_invalid_paste));
                }
                return false;
            }
        });
        // This takes the base holder's single forwarded focus slot, so a later
        // setOnFocusChangeListener call replaces it.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    Editable text = getEditText().getText();
                    // On blur, any non-empty text whose length is not exactly MAX_LENGTH shows the
                    // error, even for a prefilled number; for example, 12 characters fail.
                    if (text != null && text.length() != 0 && text.length() != MAX_LENGTH) {
                        showError(getContext().getString(R.string.tt_cj_pay_add_new_bank_card_input_reserved_mobile_error));
                    }
                }
            }
        });
        setClearListener(new ClearListener() {
            @Override
            public void onClear() {
                // Clearing through the icon drops the prefilled number, so later typing is
                // validated again.
                reservedMobile = null;
            }
        });
    }
}
