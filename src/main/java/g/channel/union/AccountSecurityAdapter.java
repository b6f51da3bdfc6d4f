/*
 * Shows a list of title strings as RecyclerView rows, each with a right-arrow icon that is
 * mirrored for right-to-left languages. While binding, each row view stores its adapter position
 * as a tag. The adapter itself is the click listener for every row: it reads that tag back and
 * passes the view and position to the registered item listener. A null list counts as empty.
 */
package g.channel.union;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrino.LanguageChecker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @Description 账号安全列表adapter
 */
public class AccountSecurityAdapter extends RecyclerView.Adapter<AccountSecurityAdapter.ItemViewHolder>
        implements View.OnClickListener {
    private OnItemClickListener itemClickListener = null;
    private ArrayList<String> items;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView arrowView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            arrowView = itemView.findViewById(R.id.img_right);
        }
    }

    public AccountSecurityAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_account_security,
                parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        // One listener instance serves all rows, so the row is identified by the tag set in
        // onBindViewHolder, not by the holder.
        itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The tag is rewritten on every bind because recycled views move between positions, and
        // onClick casts it straight back to an int.
        holder.itemView.setTag(position);
        if (items != null) {
            holder.titleView.setText(items.get(position));
        }
        // The default locale is checked on each bind, so rows bound after a language change get
        // the matching arrow.
        if (LanguageChecker.getInstance().isRtlLanguage(Locale.getDefault().getLanguage())) {
            holder.arrowView.setImageResource(R.drawable.icon_back_right_rtl);
        } else {
            holder.arrowView.setImageResource(R.drawable.icon_back_right);
        }
    }

    /**
     * 设置监听器
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
