/*
 * Shows identity document types in a RecyclerView as a single-choice list and reports the chosen
 * type through a Handler. Each item pairs an IdType with its selected flag. A click marks only the
 * tapped item selected, rebinds all rows and posts the item's label to the handler after a short
 * delay.
 */
package g.channel.union;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IdTypeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Pair<UserIdentity.IdType, Boolean>> items = new ArrayList<>();
    private Handler mHandler;

    public static final int MESSAGE_SELECTED = 42;

    public IdTypeAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IdTypeViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.tt_cj_pay_item_selectable_id, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IdTypeViewHolder) {
            IdTypeViewHolder viewHolder = (IdTypeViewHolder) holder;
            // The pair's Boolean is the selected flag that bind draws.
            viewHolder.bind(items.get(position).first, items.get(position).second);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every pair is replaced, because Pair is immutable, so that only the clicked
                    // position ends up true.
                    for (int i = 0; i < getItemCount(); i++) {
                        if (i == position) {
                            items.set(i, new Pair<>(items.get(i).first, true));
                        } else {
                            items.set(i, new Pair<>(items.get(i).first, false));
                        }
                    }

                    notifyDataSetChanged();

                    // The label travels as the message's obj, with MESSAGE_SELECTED as its what,
                    // and is delivered after 80 ms.
                    Message message = mHandler.obtainMessage(MESSAGE_SELECTED, items.get(position).first.label);
                    mHandler.sendMessageDelayed(message, 80);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends without clearing, so calling it twice with the same types lists each one twice.
     */
    public void addItems(List<Pair<UserIdentity.IdType, Boolean>> idTypes) {
        items.addAll(idTypes);
        notifyDataSetChanged();
    }
}
