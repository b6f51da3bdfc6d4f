/*
 * Flattens a list of CouponSection objects into one list for an adapter view: each section takes
 * one header row followed by its coupon rows. getCount, getItem and getItemViewType walk the
 * sections in order, adding up each section's row count, to turn a flat position into a
 * section-relative index. getView draws either header text or a coupon card whose layout and texts
 * depend on the coupon type. selectPosition stores a single selected flat position, and getView
 * reads it to check that row's radio button.
 */
package g.channel.union;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bytedance.ralrino.module.paycore.CashierCouponsItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * Row view types; getItemViewType returns only these two, and getViewTypeCount must match
     * their number so the list recycles views by type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COUPON = 1;
    private LayoutInflater mInflater;
    private List<CouponSection> sections;
    /**
     * Flat position of the chosen coupon, or -1 once cleared; it starts at 0, which is the first
     * section's header, so no coupon row shows checked until selectPosition is called.
     */
    private int selectedPosition = 0;

    public CouponAdapter(Context context, List<CouponSection> sections) {
        this.sections = sections;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Each section adds its header plus its coupons, so sections with 2 and 1 coupons give 3 +
        // 2 = 5 rows; a null list gives 0.
        int count = 0;
        if (sections != null) {
            for (CouponSection section : sections) {
                count += section.getItemCount();
            }
        }
        return count;
    }


    @Override
    public Object getItem(int position) {
        if (sections == null || position < 0 || position > getCount()) {
            return null;
        }
        // countNum holds the flat start of the current section; with sections of 3 and 2 rows,
        // position 4 is not below 3, so the loop moves on and gets relative index 1 in the second
        // section, its first coupon. A position equal to the total passes the guard but matches no
        // section, so the method returns null.
        int countNum = 0;
        for (CouponSection section : sections) {
            int count = section.getItemCount();
            int relativePos = position - countNum;
            if (relativePos < count) {
                return section.getItem(relativePos);
            }
            countNum += count;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which keeps header rows from
        // being clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    /**
     * Child views of one coupon row; bottomText is set only for the discount layout, and bottomBg
     * may be null, hence the null checks when binding.
     */
    static class CouponViewHolder {
        public View rootView;
        public RadioButton radioButton;
        public TextView leftFirstText;
        public TextView leftSecondText;
        public TextView rightFirstText;
        public TextView rightSecondText;
        public TextView bottomText;
        public View leftBg;
        public View rightBg;
        public View bottomBg;

        private CouponViewHolder() {}
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        CouponViewHolder holder = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                // convertView is only handed back from a row of the same view type, so a header
                // can reuse it as is.
                if (convertView == null) {
                    contentView = mInflater.inflate(R.layout.union_sdk_pay_core_coupons_header, parent, false);
                } else {
                    contentView = convertView;
                }
                TextView headerText = contentView.findViewById(R.id.tv_title);
                Object item = getItem(position);
                if (item instanceof String) {
                    headerText.setText(item.toString());
                }
                break;
            case TYPE_COUPON:
                Object object = getItem(position);
                if (object instanceof CashierCouponsItem) {
                    CashierCouponsItem couponsItem = (CashierCouponsItem) object;
                    // Coupon rows are inflated on every call. Type 1, the discount coupon, uses
                    // the layout with a bottom line for its limit amount; types 2 and 3 use the
                    // plain layout.
                    boolean hasBottom = couponsItem.getCouponsType() == 1;
                    boolean couponUsable = couponsItem.getUsable() == 1;
                    if (hasBottom) {
                        contentView = mInflater.inflate(R.layout.union_sdk_pay_core_item_coupons_desc, parent, false);
                        holder = new CouponViewHolder();
                        holder.bottomText = (TextView) contentView.findViewById(R.id.tv_coupons_bottom);
                    } else {
                        contentView = mInflater.inflate(R.layout.union_sdk_pay_core_item_coupons, parent, false);
                        holder = new CouponViewHolder();
                    }
                    holder.rootView = contentView.findViewById(R.id.root_view_coupons_item);
                    holder.radioButton = (RadioButton) contentView.findViewById(R.id.rb_select);
                    holder.leftFirstText = (TextView) contentView.findViewById(R.id.tv_coupons_left_first);
                    holder.leftSecondText = (TextView) contentView.findViewById(R.id.tv_coupons_left_second);
                    holder.rightFirstText = (TextView) contentView.findViewById(R.id.tv_coupons_right_first);
                    holder.rightSecondText = (TextView) contentView.findViewById(R.id.tv_coupons_right_second);
                    holder.leftBg = contentView.findViewById(R.id.bg_coupons_left);
                    holder.rightBg = contentView.findViewById(R.id.bg_coupons_right);
                    holder.bottomBg = contentView.findViewById(R.id.bg_coupons_bottom);

                    holder.radioButton.setButtonDrawable(R.drawable.union_sdk_pay_core_drawable_radio_button_red);

                    // Enabled state follows getUsable() == 1, so state-based drawables and text
                    // colors in the layouts can style an unusable coupon differently.
                    holder.leftFirstText.setEnabled(couponUsable);
                    holder.leftSecondText.setEnabled(couponUsable);
                    holder.rightFirstText.setEnabled(couponUsable);
                    if (holder.bottomBg != null) {
                        holder.bottomBg.setEnabled(couponUsable);
                    }
                    holder.leftBg.setEnabled(couponUsable);
                    holder.rightBg.setEnabled(couponUsable);
                    holder.radioButton.setEnabled(couponUsable);
                    // data
                    holder.rightFirstText.setText(couponsItem.getCouponsName());
                    // Valid times are multiplied by 1000L to turn seconds into epoch milliseconds,
                    // e.g. 86400 becomes 86400000; the long literal makes the product a long.
                    holder.rightSecondText.setText(
                            contentView.getContext().getString(R.string.union_sdk_pay_core_coupons_time_range,
                                    formatDate(couponsItem.getValidStartTime() * 1000L),
                                    formatDate(couponsItem.getValidEndTime() * 1000L)));

                    Context context = contentView.getContext();
                    switch (couponsItem.getCouponsType()) {
                        case 1: // 折扣券
                            String discountRate = couponsItem.getDiscountRate();
                            SpannableString discountString =
                                    new SpannableString(context
                                            .getString(R.string.union_sdk_pay_core_coupons_discount_rate, discountRate));
                            // The span covers the first discountRate.length() characters, so the
                            // format string must begin with the rate; a rate of 8.5 has 3
                            // characters and gets 24sp.
                            discountString.setSpan(new AbsoluteSizeSpan(DimensionUtils.spToPx(context, getAmountTextSize(discountRate))),
                                    0, discountRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.leftFirstText.setText(discountString);
                            holder.leftSecondText
                                    .setText(context
                                            .getString(R.string.union_sdk_pay_core_coupons_threshold_amount,
                                                    formatAmount(couponsItem.getThresholdAmount())));
                            if (holder.bottomText != null) {
                                holder.bottomText
                                        .setText(context
                                                .getString(R.string.union_sdk_pay_core_coupons_discount_limit_amount,
                                                        formatAmount(couponsItem.getDiscountLimitAmount())));
                            }
                            if (holder.bottomBg != null) {
                                holder.bottomBg.setEnabled(couponUsable);
                            }
                            break;
                        case 2: // 满减券
                            String couponValue = formatAmount(couponsItem.getReduceAmount());
                            SpannableString string =
                                    new SpannableString(context
                                            .getString(R.string.union_sdk_pay_core_coupons_reduce_amount,
                                                    couponValue));

                            // The span starts at index 1, so the format string needs one character
                            // before the amount. An amount of 500 formats as 5 and is enlarged
                            // over characters 1 to 2 at 28sp. If that range falls outside the
                            // text, setSpan throws and the text keeps its normal size.
                            try {
                                string.setSpan(new AbsoluteSizeSpan(DimensionUtils.spToPx(context, getAmountTextSize(couponValue))),
                                        1, couponValue.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Throwable e) {
                                // ignore
                            }

                            holder.leftFirstText.setText(string);

                            holder.leftSecondText
                                    .setText(context
                                            .getString(R.string.union_sdk_pay_core_coupons_threshold_amount,
                                                    formatAmount(couponsItem.getThresholdAmount())));

                            break;
                        case 3: // 无门槛
                            String freeValue = formatAmount(couponsItem.getReduceAmount());
                            SpannableString freeString =
                                    new SpannableString(context
                                            .getString(R.string.union_sdk_pay_core_coupons_reduce_amount,
                                                    freeValue));

                            try {
                                freeString.setSpan(new AbsoluteSizeSpan(DimensionUtils.spToPx(context, getAmountTextSize(freeValue))),
                                        1, freeValue.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Throwable e) {
                                // ignore
                            }
                            holder.leftFirstText.setText(freeString);
                            // A no-threshold coupon shows a fixed second line instead of a
                            // threshold amount; its amount span follows the same index-1 rule as
                            // type 2.
                            holder.leftSecondText
                                    .setText(context
                                            .getString(R.string.union_sdk_pay_core_coupons_threshold_amount_unlimited));
                            break;
                    }

                    // An unusable coupon has its radio button hidden; the checked state below
                    // still follows selectedPosition.
                    if (!couponUsable) {
                        holder.radioButton.setVisibility(View.GONE);
                    }
                    holder.radioButton.setChecked(selectedPosition == position);


                } else {
                    // An item that is not a CashierCouponsItem gets an empty View, so getView does
                    // not return null.
                    contentView = new View(parent.getContext());
                }
                break;
            default:
                contentView = convertView;
                break;
        }

        return contentView;
    }

    private float getAmountTextSize(String text) {
        // Amount text is 28sp, or 24sp when longer than two characters: 50 stays 28sp and 12.5
        // drops to 24sp. Callers convert the result with DimensionUtils.spToPx for
        // AbsoluteSizeSpan.
        float amountFontSize = 28;
        if (text != null && text.length() > 2) {
            amountFontSize = 24;
        }
        return amountFontSize;
    }

    @Override
    public int getItemViewType(int position) {
        if (sections == null || position < 0 || position > getCount()) {
            return TYPE_COUPON;
        }
        // A row is a header exactly when it equals a section's flat start; with sections of 3 and
        // 2 rows, positions 0 and 3 are headers and the rest are coupons.
        int countNum = 0;
        for (CouponSection section : sections) {
            int count = section.getItemCount();
            int relativePos = position - countNum;
            if (relativePos == 0) {
                return TYPE_HEADER;
            }
            countNum += count;
        }

        return TYPE_COUPON;
    }

    private String formatDate(long data) {
        // Formats epoch milliseconds as year.month.day in the default time zone, building a new
        // formatter on every call.
        return new SimpleDateFormat("yyyy.MM.dd").format(data);
    }

    private String formatAmount(Long amount) {
        // Amounts are in hundredths: 1200 divides by 100 and gets 0 decimals, 1250 divides only by
        // 10 and keeps 1, and 1234 keeps 2. Zero or negative amounts are passed to ArithUtils as
        // 0.0.
        int precision = amount % 10 == 0 ? 1 : 2;
        precision = amount % 100 == 0 ? 0 : precision;
        return ArithUtils.setScaleString(Double.toString(amount > 0 ? amount / 100.0F : 0.0), precision);
    }

    public void selectPosition(int position) {
        // Position 0 skips the usability check. Any other position must hold a CashierCouponsItem
        // or the cast throws. An unusable coupon, where getUsable() == 0, is ignored.
        if (position >= 1 && ((CashierCouponsItem) getItem(position)).getUsable() == 0) {
            return; // 不可用的券不能选
        }
        // Choosing the selected row again clears the choice to -1, and notifyDataSetChanged
        // redraws every radio button.
        if (selectedPosition != position) {
            selectedPosition = position;
        } else {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
