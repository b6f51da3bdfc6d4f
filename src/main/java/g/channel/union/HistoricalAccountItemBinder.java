/*
 * Binds UserInfoData into rows of a multitype RecyclerView list of earlier accounts.
 * onCreateViewHolder inflates the row layout and passes both listeners to the holder.
 * onBindViewHolder fills in the login-type icon (Tob flavor only), the formatted last-login time
 * and a display name. It also sets a label shown only on the first row and an optional last-game
 * line. The holder is the single click handler: it sends delete-icon taps to deleteListener and
 * row taps to clickListener, each with the adapter position.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class HistoricalAccountItemBinder extends ItemViewBinder<UserInfoData, HistoricalAccountItemBinder.AccountViewHolder> {

    /**
     * Receives delete-icon taps; it may be null, in which case those taps are ignored.
     */
    private LoginWayListener deleteListener;
    /**
     * Receives row taps; onClick calls it without a null check, so it must be non-null.
     */
    private ItemClickListener clickListener;
    private Activity activity;

    public HistoricalAccountItemBinder(ItemClickListener clickListener, LoginWayListener deleteListener) {
        this.deleteListener = deleteListener;
        this.clickListener = clickListener;
    }

    public HistoricalAccountItemBinder(ItemClickListener clickListener, LoginWayListener deleteListener, Activity activity) {
        this.deleteListener = deleteListener;
        this.clickListener = clickListener;
        this.activity = activity;
    }

    @NonNull
    @Override
    protected AccountViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_historical_account, root, false);
        return new AccountViewHolder(view, this.clickListener, this.deleteListener);
    }


    @Override
    protected void onBindViewHolder(@NonNull AccountViewHolder holder, @NonNull com.bytedance.ugame.sdk.module.account.pojo.UserInfoData user) {
        Context ctx = holder.itemView.getContext();

        // The icon is looked up for every flavor but applied only for the Tob flavor, the only
        // case where the holder finds iconView.
        Drawable icon = LoginTypeHelper.getLoginIcon(ctx, user.loginType);
        if (FlavorUtilKt.isTobFlavor()) {
            if (icon != null && holder.iconView != null) {
                holder.iconView.setImageDrawable(icon);
            }
        }


        // The locale is fixed to ENGLISH rather than the device default.
        holder.lastLoginTimeView.setText(TimeFormatter.formatRelativeTime(ctx, user.loginTime, Locale.ENGLISH));

        // For userType 2 the mobile number is shown when it is non-empty, otherwise the nickname;
        // every other type shows the nickname.
        if (user.userType == 2) {
            if (TextUtils.isEmpty(user.mobile)) {
                holder.nicknameView.setText(user.nickname);
            } else {
                holder.nicknameView.setText(user.mobile);
            }

        } else {
            holder.nicknameView.setText(user.nickname);
        }

        // Only the row at adapter position 0 shows this label; the else branch hides it again
        // because holders are recycled between rows.
        if (holder.getAdapterPosition() == 0) {
            holder.recentlyView.setVisibility(View.VISIBLE);
        } else {
            holder.recentlyView.setVisibility(View.GONE);
        }

        // Shown only for accounts that are not currently logged in and have a game name; otherwise
        // the text is cleared and hidden so a recycled holder keeps no stale value.
        if (!user.isCurrentLogin && !TextUtils.isEmpty(user.lastLoginGameName)) {
            String recentPlay = String.format(ctx.getString(R.string.union_sdk_switch_account_last_login_game), user.lastLoginGameName);
            holder.lastLoginGameView.setText(recentPlay);
            holder.lastLoginGameView.setVisibility(View.VISIBLE);
        } else {
            holder.lastLoginGameView.setText("");
            holder.lastLoginGameView.setVisibility(View.GONE);
        }

    }

    /**
     * Caches the row's views once per inflation and acts as the click listener for both the row
     * and the delete icon.
     */
    static class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nicknameView;
        TextView lastLoginTimeView;
        ImageView deleteView;

        TextView recentlyView;
        TextView lastLoginGameView;
        LoginWayListener deleteListener;
        ItemClickListener clickListener;

        AccountViewHolder(@NonNull View itemView, ItemClickListener clickListener, LoginWayListener deleteListener) {
            super(itemView);
            // iconView stays null in other flavors, which is why onBindViewHolder checks it before
            // use.
            if (FlavorUtilKt.isTobFlavor()) {
                iconView = itemView.findViewById(R.id.img_icon);
            }
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            lastLoginTimeView = itemView.findViewById(R.id.tv_last_login_time);
            deleteView = itemView.findViewById(R.id.img_delete_account);
            recentlyView = itemView.findViewById(R.id.tv_recently);
            lastLoginGameView = itemView.findViewById(R.id.tv_last_login_game);
            this.deleteListener = deleteListener;
            this.clickListener = clickListener;
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The delete icon is recognized by its id, and any other clicked view (the row itself)
            // counts as an item click; getAdapterPosition can be RecyclerView.NO_POSITION (-1)
            // while an update is pending.
            if (v.getId() == R.id.img_delete_account) {
                if (deleteListener != null) {
                    deleteListener.onLoginWayChanged(getAdapterPosition());
                }
            } else {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
