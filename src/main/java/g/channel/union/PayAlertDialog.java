/*
 * A Dialog that reports cancel and confirm for one UnifiedOrder to a PayAlertListener and passes
 * it the host activity. The activity is held through a WeakReference, and every callback is
 * skipped once the activity has been collected or when no listener was given. onCreate registers
 * the dialog as its own cancel listener, so a cancel reaches onDialogCancel.
 */
package g.channel.union;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class PayAlertDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private static final String TAG = "PayAlertDialog";

    public interface PayAlertListener {
        void onDialogCancel(Activity activity);

        void onConfirm(Activity activity, UnifiedOrder requestInfo);
    }

    private WeakReference<Activity> activityRef;
    private PayAlertListener listener;
    private UnifiedOrder requestInfo;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;

    @Override
    public void onCancel(DialogInterface _dialog) {
        if (listener == null || activityRef.get() == null) {
            return;
        }
        listener.onDialogCancel(activityRef.get());
    }

    public PayAlertDialog(Activity activity, PayAlertListener listener, UnifiedOrder requestInfo) {
        super(activity, 123);
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.requestInfo = requestInfo;
        // Taps outside the dialog do not cancel it; a cancel comes only from the back key or the
        // cancel button.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            return;
        }

        setOnCancelListener(this);

    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id against the two button fields, which must be assigned
        // before any click arrives.
        if (v.getId() == cancelButton.getId()) {
            if (listener == null || activityRef.get() == null) {
                return;
            }
            listener.onDialogCancel(activityRef.get());
        } else if (v.getId() == confirmButton.getId()) {
            if (listener == null || activityRef.get() == null) {
                return;
            }
            listener.onConfirm(activityRef.get(), requestInfo);
        }
    }
}
