/*
 * A dialog whose content view, cancel settings and cancel listener are collected by a Builder and
 * applied in one step when create runs. The Builder writes straight into the dialog's private
 * fields through the BuilderBase setters, and each setter returns the builder so calls can be
 * chained. create then calls init, which installs the content view, applies the cancel settings,
 * and sizes the content to a fixed width with wrapped height. Header and footer views are only
 * stored and returned by their getters; init does not place them.
 */
package g.channel.union;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public class PayDialog extends Dialog {
    private View headerView;
    private View footerView;
    private View contentView;

    /**
     * These hold the builder's values until init passes them to Dialog's own setters.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private DialogInterface.OnCancelListener cancelListener;

    public PayDialog(@NonNull Context context) {
        super(context, R.style.TT_CJ_Pay_Dialog_Without_Layer);
    }

    public PayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public void setFooterView(View view) {
        this.footerView = view;
    }

    public View getHeaderView() {
        return this.headerView;
    }

    public View getFooterView() {
        return this.footerView;
    }

    /**
     * contentView must be set before create and must already carry LayoutParams, because init
     * writes the width and height into them.
     */
    private void init(Context context) {
        setContentView(contentView);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setOnCancelListener(cancelListener);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = UiUtils.dpToPx(context, 270.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
    }

    public static class Builder extends BuilderBase {
        private PayDialog dialog;
        private Context mContext;

        public Builder(@NonNull Context context) {
            this.mContext = context;
            // The dialog is constructed here, and the setters only fill in its fields.
            this.dialog = new PayDialog(context);
        }

        public Builder(@NonNull Context context, int themeResId) {
            this.mContext = context;
            this.dialog = new PayDialog(context, themeResId);
        }

        @Override
        public BuilderBase setContentView2(View contentView) {
            this.dialog.contentView = contentView;
            return this;
        }

        @Override
        public BuilderBase setCancelable2(Boolean cancelable) {
            // A null Boolean fails when it is unboxed into the primitive field; the same applies
            // to setCanceledOnTouchOutside2.
            this.dialog.cancelable = cancelable;
            return this;
        }

        @Override
        public BuilderBase setCanceledOnTouchOutside2(Boolean canceledOnTouchOutside) {
            this.dialog.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        @Override
        public BuilderBase setOnCancelListener2(DialogInterface.OnCancelListener cancelListener) {
            this.dialog.cancelListener = cancelListener;
            return this;
        }

        @Override
        public PayDialog create() {
            // Calling create again re-runs init on the same dialog instance and returns that
            // instance.
            this.dialog.init(mContext);
            return dialog;
        }
    }

    abstract public static class BuilderBase {

        abstract public BuilderBase setContentView2(View contentView);

        abstract public BuilderBase setCancelable2(Boolean cancelable);

        abstract public BuilderBase setCanceledOnTouchOutside2(Boolean canceledOnTouchOutside);

        abstract public BuilderBase setOnCancelListener2(DialogInterface.OnCancelListener listener);

        abstract public PayDialog create();
    }
}
