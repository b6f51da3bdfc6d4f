/*
 * Supplies the MultiType RecyclerView row for String items, which inflates the "add new account"
 * layout and forwards clicks on its add button to an ItemClickListener together with the row's
 * adapter position. The binder only passes the listener to each holder when the holder is created.
 * The holder registers itself as the button's click handler, so all click logic lives in the
 * holder.
 */
package g.channel.union;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

public class AddAccountViewBinder extends ItemViewBinder<String, AddAccountViewBinder.AddAccountViewHolder> {

    /**
     * The same listener instance is shared by every holder this binder creates; a null listener
     * makes clicks do nothing.
     */
    private ItemClickListener itemClickListener;
    private Activity activity;

    public AddAccountViewBinder(ItemClickListener itemClickListener) {
        super();
        this.itemClickListener = itemClickListener;
    }

    public AddAccountViewBinder(ItemClickListener itemClickListener, Activity activity) {
        super();
        this.itemClickListener = itemClickListener;
        this.activity = activity;
    }

    @NonNull
    @Override
    protected AddAccountViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_add_new_account, parent, false);
        return new AddAccountViewHolder(view, itemClickListener);
    }

    @Override
    protected void onBindViewHolder(@NonNull AddAccountViewHolder holder, @NonNull String multipleLine) {

    }

    static class AddAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ItemClickListener clickListener;
        View addButton;

        AddAccountViewHolder(@NonNull View itemView, ItemClickListener clickListener) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add_new);
            this.clickListener = clickListener;
            this.addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener!=null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or a layout is pending, and that value is passed on unchanged.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }
}
