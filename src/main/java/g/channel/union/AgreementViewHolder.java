/*
 * Shows an agreement row made of a square checkbox and a text view, where the text is a prefix
 * followed by each agreement title in a darker color. The constructor finds both views and then
 * sets up the checkbox before the text. The checkbox starts checked. One CheckedListener, set
 * later through setListener, receives both checkbox changes and taps on the text, so every
 * callback checks it for null.
 */
package g.channel.union;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.theme.widget.TTCJPaySquareCheckBox;

import java.util.List;

/**
 * 包含协议选择框和描述的holder
 */

public class AgreementViewHolder extends ViewWrapper {
    private TTCJPaySquareCheckBox checkBox;
    private TextView agreementTextView;
    /**
     * Must be non-null, because initAgreementText iterates it without a check.
     */
    private List<TTCJPayUserAgreement> agreements;
    /**
     * When non-empty, replaces the default prefix chosen in initAgreementText.
     */
    private String agreementText;
    private boolean showCheckBox;
    private CheckedListener listener;

    public AgreementViewHolder(View rootView, List<TTCJPayUserAgreement> agreements, String agreementText, boolean showCheckBox) {
        super(rootView);
        this.agreements = agreements;
        this.agreementText = agreementText;
        this.showCheckBox = showCheckBox;

        checkBox =  rootView.findViewById(R.id.iv_agreement_checkbox);
        agreementTextView = rootView.findViewById(R.id.tv_agreement);

        initCheckBox();
        initAgreementText();
    }


    public void setListener(CheckedListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void checkAgreement() {
        checkBox.setChecked(true);
    }

    private void initCheckBox() {
        // No CheckedListener can be set during construction, so this initial checked state is
        // never reported to one.
        checkAgreement();
        checkBox.setOnCheckedChangeListener(new TTCJPaySquareCheckBox.OnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (listener != null) {
                    listener.onChecked(isChecked);
                }
            }
        });

        // With the checkbox gone, the text gets an 8 dp left padding in its place, and its other
        // paddings are kept.
        if (!showCheckBox) {
            checkBox.setVisibility(View.GONE);
            agreementTextView.setPadding(UiUtils.dpToPx(getContext(), 8), agreementTextView.getPaddingTop(), agreementTextView.getPaddingRight(), agreementTextView.getPaddingBottom());
        }
    }

    private void initAgreementText() {
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that UiHelper.isClickValid rejects are dropped before reaching the
                // listener.
                if (!UiHelper.isClickValid()) {
                    return;
                }
                if (listener != null) {
                    listener.onAgreementClick();
                }
            }
        });
        String agreementPrefix = getContext().getString(R.string.tt_cj_pay_add_new_bank_card_agreement_base_str);
        // The default prefix depends on the checkbox: the add-card base string when it is shown,
        // the read-protocol string when it is hidden.
        String agreementText = this.showCheckBox ? agreementPrefix : getContext().getString(R.string.tt_cj_pay_pay_read_protocol);
        if (!TextUtils.isEmpty(this.agreementText)) {
            agreementText = this.agreementText;
        }
        SpannableStringBuilder agreementsTextSpan = new SpannableStringBuilder(agreementText);

        for (TTCJPayUserAgreement agreement : agreements) {
            int len = agreementsTextSpan.length();
            // Titles are appended with no separator. Each span runs from the length before the
            // append to the length after it; for example, a 5-character prefix and a 4-character
            // title give a span over [5, 9).
            agreementsTextSpan.append(agreement.title);
            agreementsTextSpan.setSpan(
                    new ForegroundColorSpan(getContext().getResources().getColor(R.color.tt_cj_pay_color_black_34)),
                    len, agreementsTextSpan.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        agreementTextView.setText(agreementsTextSpan);
    }

    /**
     * onChecked gets the new state on each checkbox change, and onAgreementClick fires on a valid
     * tap on the agreement text.
     */
    public interface CheckedListener {
        void onChecked(boolean isChecked);

        void onAgreementClick();
    }
}
