/*
 * Shows a list of user agreements as single-line rows and reacts to taps on rows that carry a
 * content URL. setAgreements replaces the backing list and refreshes the views. getView recycles
 * rows through a ViewHolder kept in each row's tag. A tap reports a read event with the
 * constructor's source and agree-button flag, then passes the agreement's URL and title to the
 * hosting context, depending on which of two types that context is.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreementListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list; the shown code never reassigns it, and setAgreements only clears and refills
     * it.
     */
    private List<TTCJPayUserAgreement> agreements = new ArrayList<>();
    private LayoutInflater inflater;
    private PayConstants.ActionType source;
    private boolean isAgreeButton;

    public AgreementListAdapter(Context context, PayConstants.ActionType source, boolean isAgree) {
        this.context = context;
        this.source = source;
        this.isAgreeButton = isAgree;

        inflater = LayoutInflater.from(context);
    }

    public void setAgreements(List<TTCJPayUserAgreement> agreements) {
        // A null or empty list is ignored, so the agreements shown before stay on screen rather
        // than being cleared.
        if (agreements == null || agreements.size() == 0) {
            return;
        }
        this.agreements.clear();
        this.agreements.addAll(agreements);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return agreements == null ? 0 : agreements.size();
    }

    @Override
    public Object getItem(int position) {
        return getAgreement(position);
    }

    public TTCJPayUserAgreement getAgreement(int position) {
        return agreements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TTCJPayUserAgreement agreement = getAgreement(position);

        ViewHolder holder;
        // Only a newly inflated row has its views looked up and styled; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tt_cj_pay_item_agreement_layout, null);

            holder = new ViewHolder();
            holder.agreementLayout = (RelativeLayout) convertView.findViewById(R.id.tt_cj_pay_agreement_layout);
            holder.descView = (TextView) convertView.findViewById(R.id.tt_cj_pay_agreement_desc);
            // Long titles stay on one line and are cut in the middle, with the width capped at the
            // screen width minus 66dp.
            holder.descView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.descView.setSingleLine();
            holder.descView.setMaxWidth(UiUtils.getScreenWidth(context) - UiUtils.dpToPx(context, 66.0F));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A blank title is set to an empty string explicitly, so a recycled row does not keep the
        // previous row's title.
        if (!TextUtils.isEmpty(agreement.title)) {
            holder.descView.setText(agreement.title);
        } else {
            holder.descView.setText("");
        }

        if (!TextUtils.isEmpty(agreement.content_url)) {
            holder.agreementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read event is reported before any navigation, whatever type of context
                    // hosts the list.
                    if (context != null) {
                        reportReadEvent(agreement.title);
                    }
                    // The PaymentView check and the AgreementAnimationCallback check are separate,
                    // so a context that is both receives both sets of calls.
                    if (context != null && context instanceof PaymentView) {
                        ((PaymentView) context).setMid(agreement.content_url);
                        ((PaymentView) context).setUid(agreement.title);
                        ((PaymentView) context).setStatus(-1, 7, true);
                    }
                    if (context != null && context instanceof AgreementAnimationCallback) {
                        AgreementAnimationCallback activity = (AgreementAnimationCallback) context;
                        activity.showDetail(agreement.content_url, agreement.title);
                    }
                }
            });
        } else {
            // Rows without a URL clear the listener, since a recycled row could otherwise still
            // open the agreement it showed before.
            holder.agreementLayout.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * source must be non-null. The event is dropped when no withdraw service is registered.
     */
    private void reportReadEvent(String title) {
        // Example: title "X" with isAgreeButton true gives agreement_type=X, is_agree_button=1 and
        // source set to source.getName().
        Map<String, String> params = new HashMap<>();
        params.put("agreement_type", title);
        params.put("is_agree_button", isAgreeButton ? "1" : "0");
        params.put("source", source.getName());

        if (ServiceManager.getInstance().getWithdrawService() != null) {
            ServiceManager.getInstance().getWithdrawService().uploadBindPhoneEvent(context,
                    "wallet_agreement_readlist_click",
                    params);
        }
    }

    /**
     * Holds the two views looked up once per inflated row, so getView can rebind recycled rows
     * without searching the view tree.
     */
    class ViewHolder {
        TextView descView;
        RelativeLayout agreementLayout;

        private ViewHolder() {}
    }
}
