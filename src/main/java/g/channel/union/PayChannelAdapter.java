/*
 * Shows payment channels as radio-button rows and keeps one selected index, which getView turns
 * into the checked state. Rows reuse their views through a ChannelViewHolder stored as the view
 * tag. Each bind sets the radio drawable, the recommend badge and the checked state, plus the
 * title and icon for the two known channel constants. selectIndex changes the index and calls
 * notifyDataSetChanged, so every visible row is drawn again.
 */
package g.channel.union;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.ugame.module.pay.api.PayConfig;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {

    private Context context;
    private List<PayConfig.PayChannel> channels;
    /**
     * Starts at 0, so the first channel shows checked before any tap; -1 means nothing is
     * selected.
     */
    private int selectedIndex = 0;
    /**
     * When true, choosing the selected row again clears the selection; when false, a choice always
     * selects.
     */
    private boolean singleSelectMode = true;

    public PayChannelAdapter(Context context, List<PayConfig.PayChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    @Override
    public int getCount() {
        if (channels == null) {
            return 0;
        }
        return channels.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectIndex(int position) {
        if (singleSelectMode) {
            // With index 2 selected, selectIndex(2) sets -1 in single-select mode but leaves 2 in
            // the other mode.
            if (selectedIndex == position) {
                selectedIndex = -1;
            } else {
                selectedIndex = position;
            }
        } else {
            selectedIndex = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list return null, which getView treats as a row with
        // no channel data.
        if (position < 0 || channels == null || position >= channels.size()) {
            return null;
        }
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ChannelViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView recommendView;
        RadioButton radioButton;

        private ChannelViewHolder() {}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        ChannelViewHolder holder = null;
        if (convertView == null) {
            contentView = LayoutInflater.from(context)
                    .inflate(R.layout.union_sdk_pay_core_item_pay_channel, parent, false);
            holder = new ChannelViewHolder();
            holder.iconView = (ImageView) contentView.findViewById(R.id.iv_pay_icon);
            holder.titleView = (TextView) contentView.findViewById(R.id.tv_pay_title);
            holder.recommendView = (TextView) contentView.findViewById(R.id.tv_recommend);
            holder.radioButton = (RadioButton) contentView.findViewById(R.id.rb_pay);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (ChannelViewHolder) convertView.getTag();
        }
        holder.radioButton.setButtonDrawable(R.drawable.union_sdk_pay_core_drawable_radio_button);
        Object item = getItem(position);
        if (item instanceof PayConfig.PayChannel) {
            PayConfig.PayChannel channel = (PayConfig.PayChannel) item;

            // Only the two channel constants get a title and icon; for any other channel value
            // these two views keep what they already showed.
            if (channel.payChannel == PayConstants.PAY_CHANNEL_ALIPAY) {
                holder.titleView.setText(R.string.union_sdk_pay_core_alipay);
                // Glide ties the load to contentView's lifecycle and draws the resource drawable
                // into the icon view.
                Glide.with(contentView)
                        .load(parent.getResources().getDrawable(R.drawable.union_sdk_pay_core_icon_alipay))
                        .into(holder.iconView);
            } else if (channel.payChannel == PayConstants.PAY_CHANNEL_WECHAT_PAY) {
                holder.titleView.setText(R.string.union_sdk_pay_core_wechat_pay);
                Glide.with(contentView)
                        .load(parent.getResources().getDrawable(R.drawable.union_sdk_pay_core_icon_wechat_pay))
                        .into(holder.iconView);
            }

            if (channel.isRecommend) {
                holder.recommendView.setVisibility(View.VISIBLE);
            } else {
                holder.recommendView.setVisibility(View.GONE);
            }
        }

        // Both branches set the checked state, so a recycled row never keeps the previous row's
        // check.
        if (selectedIndex == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        return contentView;
    }
}
