/*
 * Backs the payment management ListView with rows built from PayConfigItem. setItems copies the
 * given list into the adapter's own list and refreshes the view. getView inflates the row layout
 * only for a new view, keeps its child views in a ViewHolder stored as the view's tag, and then
 * sets the text, colour, visibility, click handler and dividers on every call. Because every call
 * sets all of these, a recycled row keeps nothing from the item it showed before. Rows that have a
 * url open it in H5Activity when tapped.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.web.H5Activity;

import java.util.ArrayList;
import java.util.List;

public class PaymentManagementAdapter extends BaseAdapter {
    private List<PayConfigItem> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PaymentManagementAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list is ignored and the adapter keeps its previous rows, so this method
     * cannot be used to clear the list. A non-empty list replaces the rows instead of being added
     * to them.
     */
    public void setItems(List<PayConfigItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Reads straight from the list, so an index outside 0 to getCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public PayConfigItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PayConfigItem item = getItemAt(position);
        // A new view gets its child views looked up once and stored as the tag. A recycled
        // convertView already carries that tag, which the next line reads.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tt_cj_pay_item_payment_management_layout, null);

            ViewHolder holder = new ViewHolder();
            holder.leftTextView = convertView.findViewById(R.id.tt_cj_pay_left_view);
            holder.rightTextView = convertView.findViewById(R.id.tt_cj_pay_right_view);
            holder.arrowView = convertView.findViewById(R.id.tt_cj_pay_right_arrow);
            holder.leftDivider = convertView.findViewById(R.id.tt_cj_pay_left_divider);
            holder.rightDivider = convertView.findViewById(R.id.tt_cj_pay_right_divider);
            convertView.setTag(holder);
        }
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        // An empty leftText hides the left label entirely.
        if (!TextUtils.isEmpty(item.leftText)) {
            mHolder.leftTextView.setText(item.leftText);
            if (!TextUtils.isEmpty(item.leftTextColor)) {
                // Color.parseColor throws IllegalArgumentException on strings it cannot parse.
                // Such values, like a missing colour, fall back to #222222.
                try {
                    mHolder.leftTextView.setTextColor(Color.parseColor(item.leftTextColor));
                } catch (Exception e) {
                    //  default color
                    mHolder.leftTextView.setTextColor(Color.parseColor("#222222"));
                }
            } else {
                //  default color
                mHolder.leftTextView.setTextColor(Color.parseColor("#222222"));
            }
            mHolder.leftTextView.setVisibility(View.VISIBLE);
        } else {
            mHolder.leftTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.rightText)) {
            mHolder.rightTextView.setText(item.rightText);
            // Same rule for rightTextColor, with #999999 as the fallback.
            if (!TextUtils.isEmpty(item.rightTextColor)) {
                try {
                    mHolder.rightTextView.setTextColor(Color.parseColor(item.rightTextColor));
                } catch (Exception e) {
                    //  default color
                    mHolder.rightTextView.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                //  default color
                mHolder.rightTextView.setTextColor(Color.parseColor("#999999"));
            }
            mHolder.rightTextView.setVisibility(View.VISIBLE);
        } else {
            mHolder.rightTextView.setVisibility(View.GONE);
        }

        // Only rows with a non-empty url get a tap handler that opens it in H5Activity, and only
        // those rows show the arrow.
        if (!TextUtils.isEmpty(item.url)) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UiHelper.isClickValid()) {
                        return;
                    }
                    Intent intent = H5Activity.createIntent(context, item.url, "", true,
                            "0", "#ffffff");
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        PayUtils.setActivityAddAnimation((Activity) context);
                    }
                }
            });
            mHolder.arrowView.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still hold the listener from a row that had a url. Passing a null
            // listener does not reset clickability, because setOnClickListener had set it, so
            // setClickable(false) is needed as well.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            mHolder.arrowView.setVisibility(View.GONE);
        }

        // dividerHeight is compared exactly. 0 hides both halves. Exactly 1.0 gives a 1 dp line
        // that is white on the left and gray on the right. Any other value, such as 12, gives a
        // band of that many dp in the full-screen gray on both halves. The height is changed on
        // the existing layout params object.
        if (item.dividerHeight == 0) {
            mHolder.rightDivider.setVisibility(View.GONE);
            mHolder.leftDivider.setVisibility(View.GONE);
        } else if (item.dividerHeight == 1.0) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mHolder.leftDivider.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mHolder.rightDivider.getLayoutParams();
            lp1.height = UiUtils.dpToPx(context, item.dividerHeight);
            lp2.height = UiUtils.dpToPx(context, item.dividerHeight);
            mHolder.leftDivider.setBackgroundColor(context.getResources().getColor(R.color.tt_cj_pay_color_white));
            mHolder.rightDivider.setBackgroundColor(context.getResources().getColor(R.color.tt_cj_pay_color_gray_232));
            mHolder.leftDivider.setVisibility(View.VISIBLE);
            mHolder.rightDivider.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mHolder.leftDivider.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mHolder.rightDivider.getLayoutParams();
            lp1.height = UiUtils.dpToPx(context, item.dividerHeight);
            lp2.height = UiUtils.dpToPx(context, item.dividerHeight);
            mHolder.leftDivider.setBackgroundColor(context.getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));
            mHolder.rightDivider.setBackgroundColor(context.getResources().getColor(R.color.tt_cj_pay_color_full_screen_gray));
            mHolder.leftDivider.setVisibility(View.VISIBLE);
            mHolder.rightDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the child views of one row so that getView does not look them up again for a recycled
     * view.
     */
    class ViewHolder {
        TextView leftTextView;
        TextView rightTextView;
        ImageView arrowView;
        View leftDivider;
        View rightDivider;
    }
}
