/*
 * Lists the cash desk's discounts from the static CashierManager.cashDeskInfo and builds one row
 * per discount. Clicking an enabled row changes the shared isChecked flags on the discount
 * objects, refreshes the list, and then calls the listener.
 */
package g.channel.union;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash desk's discounts, one row each. Only a discount with status "1" can be chosen; choosing
 * it checks it alone, and the listener hears the list and then the choice.
 */
public class DiscountAdapter extends BaseAdapter {

    public interface DiscountSelectListener {
        void onDiscountsChanged(List<TTCJPayDiscount> discounts);

        void onDiscountChecked();
    }

    private final Context context;
    private final ArrayList<TTCJPayDiscount> discounts = new ArrayList<>();
    /**
     * May stay null; clicks still update the rows.
     */
    private DiscountSelectListener selectListener;

    public DiscountAdapter(Context context) {
        this.context = context;
    }

    public void setSelectListener(DiscountSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The list is cleared first so that reloading does not add entries twice. When no cash desk
     * info is loaded, the list stays empty.
     */
    public void loadDiscounts() {
        discounts.clear();
        if (CashierManager.cashDeskInfo != null) {
            discounts.addAll(CashierManager.cashDeskInfo.discountInfo.discounts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return discounts.size();
    }

    @Override
    public TTCJPayDiscount getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every view property below is set again on each bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.tt_cj_pay_item_discount, parent, false);
        final TTCJPayDiscount discount = getItem(position);
        // Only a status of exactly "1" counts as enabled; any other value, including null, dims
        // the row to half alpha.
        boolean enabled = "1".equals(discount.status);
        ((TextView) view.findViewById(R.id.tt_cj_pay_discount_name)).setText(discount.discount_name);
        ((TextView) view.findViewById(R.id.tt_cj_pay_discount_desc)).setText(enabled ? discount.discount_abstract : discount.msg);
        ((TextView) view.findViewById(R.id.tt_cj_pay_discount_amount)).setText(
                context.getString(R.string.tt_cj_pay_discount_reduce, UiUtils.formatAmount(discount.discount_amount)));
        ((ImageView) view.findViewById(R.id.tt_cj_pay_discount_check)).setImageResource(discount.isChecked
                ? R.drawable.tt_cj_pay_icon_agreement_check_box_pressed : R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
        view.setAlpha(enabled ? 1f : 0.5f);
        // Disabled rows get a null listener, so a recycled row does not keep an earlier item's
        // listener.
        view.setOnClickListener(enabled ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TTCJPayDiscount d : discounts) {
                    // The objects are compared by identity, so exactly the clicked discount
                    // becomes checked and every other one is cleared, even equal-looking ones.
                    d.isChecked = d == discount;
                }
                notifyDataSetChanged();
                if (selectListener != null) {
                    // The listener hears the updated list before the checked event, so it can read
                    // the new selection when onDiscountChecked runs.
                    selectListener.onDiscountsChanged(discounts);
                    selectListener.onDiscountChecked();
                }
            }
        } : null);
        return view;
    }
}
