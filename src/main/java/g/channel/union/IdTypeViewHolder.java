/*
 * Binds one identity-type row, showing the type's localized name and a check icon that is visible
 * only for the selected type.
 */
package g.channel.union;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.ttcjpaysdk.theme.widget.TTCJPayCircleCheckBox;

public class IdTypeViewHolder extends RecyclerView.ViewHolder {
    
    private TextView descText;
    private TTCJPayCircleCheckBox selectedIcon;
    
    public IdTypeViewHolder(@NonNull View itemView) {
        super(itemView);

        descText = itemView.findViewById(R.id.tt_cj_pay_id_desc);
        selectedIcon = itemView.findViewById(R.id.tt_cj_pay_id_selected_icon);
    }

    public void bind(UserIdentity.IdType idType, boolean isSelected) {
        descText.setText(UserIdentity.IdType.getLocalizedName(itemView.getContext(), idType));

        // The icon is always checked; selection is shown by visibility alone.
        selectedIcon.setChecked(true);
        if (isSelected) {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.GONE);
        }
    }
}
