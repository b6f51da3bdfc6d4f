package g.channel.union;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asked when the user comes back to the H5 pay page: "paid" queries the order's pay status,
 * "not paid" (or back) cancels the payment.
 */
public class PayDialog2 extends Dialog {

    public interface Callback {
        void onQueryPayStatus(String orderId);

        void onPayCancelled();
    }

    public PayDialog2(Context context, final String orderId, final Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText(R.string.union_pay_h5_query_message);
        root.addView(message);
        Button paid = new Button(context);
        paid.setId(R.id.union_pay_h5_paid);
        paid.setText(R.string.union_pay_h5_paid);
        root.addView(paid);
        Button notPaid = new Button(context);
        notPaid.setId(R.id.union_pay_h5_not_paid);
        notPaid.setText(R.string.union_pay_h5_not_paid);
        root.addView(notPaid);
        setContentView(root);

        paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paid.setEnabled(false);
                callback.onQueryPayStatus(orderId);
            }
        });
        notPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPayCancelled();
            }
        });
        setOnCancelListener(dialog -> callback.onPayCancelled());
    }
}
