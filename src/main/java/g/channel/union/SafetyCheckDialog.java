/*
 * Builds the safety-check dialog in code: a title, the amount line, a hidden spinner, and confirm
 * and cancel buttons in a vertical layout. Confirm disables itself, shows the spinner and hands
 * the activity and params to the callback. The cancel button and any dialog cancel, such as back,
 * both call onCancel, which can therefore run through either path.
 */
package g.channel.union;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

import java.util.Locale;

/**
 * Payment safety confirmation shown before the order is created. Confirm hands the params on and
 * keeps the dialog up with a spinner until the order task dismisses it; cancel and back go to
 * onCancel.
 */
public class SafetyCheckDialog extends Dialog {

    public interface Callback {
        void onConfirm(FragmentActivity activity, BaseRequestParams requestParams);

        void onCancel(FragmentActivity activity);
    }

    public SafetyCheckDialog(final FragmentActivity activity, final BaseRequestParams requestParams, final Callback callback) {
        super(activity);
        // A window feature must be requested before setContentView, which comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only touches outside are ignored; back still cancels the dialog and reaches onCancel
        // through the listener below.
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setId(R.id.union_pay_safety_title);
        title.setText(R.string.union_pay_safety_check_title);
        root.addView(title);
        TextView amount = new TextView(activity);
        amount.setId(R.id.union_pay_safety_amount);
        // Only PayRequestParams carries a product name. Other params show the price alone.
        String product = requestParams instanceof PayRequestParams ? ((PayRequestParams) requestParams).getProductName() + " " : "";
        // The amount is in cents and divided as a float, e.g. 12345 shows as "¥123.45".
        // Locale.CHINA keeps the dot as the decimal mark.
        amount.setText(product + String.format(Locale.CHINA, "¥%.2f", requestParams.getAmount() / 100f));
        root.addView(amount);
        final ProgressBar progress = new ProgressBar(activity);
        progress.setVisibility(View.GONE);
        root.addView(progress);
        final Button confirm = new Button(activity);
        confirm.setId(R.id.union_pay_safety_confirm);
        confirm.setText(R.string.union_pay_safety_check_confirm);
        root.addView(confirm);
        final Button cancel = new Button(activity);
        cancel.setId(R.id.union_pay_safety_cancel);
        cancel.setText(R.string.union_pay_safety_check_cancel);
        root.addView(cancel);
        setContentView(root);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling confirm before the callback stops a second tap from starting a second
                // order.
                confirm.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                callback.onConfirm(activity, requestParams);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel(activity);
            }
        });
        // This fires for back as well as for cancel(), so onCancel covers every way out except
        // confirm.
        setOnCancelListener(dialog -> callback.onCancel(activity));
    }
}
