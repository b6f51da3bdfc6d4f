/*
 * Binds a list of withdrawal destinations to ListView rows and turns a row click into one checked
 * item. getView reuses a ViewHolder kept on each row view, then runs bind helpers for the icon,
 * title, recommend label, subtitle, check mark, click handling and divider. Icons come from
 * ImageCache or are fetched with the shared OkHttp client and posted back to the main thread. A
 * click unchecks the other items, redraws, and reports the whole list and then the chosen item to
 * the SelectionListener, while the track helpers send analytics events through CashierManager's
 * observer.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.theme.widget.TTCJPayCircleCheckBox;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentMethodAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list of rows; setItems replaces its contents but keeps the same list.
     * Check state lives in the PaymentItem objects themselves, because the click handler flips
     * isChecked on these same references.
     */
    private List<PaymentItem> items = new ArrayList<>();
    private SelectionListener listener;
    /**
     * When false, enabled rows still draw normally but get a disabled check box and no click
     * listeners, as bindItemClick reads this flag on every bind.
     */
    private boolean selectable = true;
    /**
     * Used only by onAddCard to show the loading view while the bind-card flow starts and hide it
     * again from its success callback.
     */
    private WithdrawMethodFragment fragment;

    /**
     * Child views of one inflated row, stored as the row's tag so that a recycled convertView
     * skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView arrowIcon;
        TextView subTitle;
        TextView subTitleIcon;
        TTCJPayCircleCheckBox checkBox;
        FrameLayout iconLayout;
        ImageView iconMask;
        ImageView icon;
        TextView recommendIcon;
        TextView title;
        View divider;

        private ViewHolder() {
        }
    }

    /**
     * A row click fires these in the order onListUpdated then onSelected; the add-card row fires
     * neither.
     */
    public interface SelectionListener {
        void onListUpdated(List<PaymentItem> list);

        void onSelected(PaymentItem paymentItem);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names a different item after setItems changes the
        // list.
        return (long) position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PaymentMethodAdapter(Context context, WithdrawMethodFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list is ignored and the previous rows stay on screen; otherwise the rows are
     * replaced and the list redraws.
     */
    public void setItems(List<PaymentItem> items) {
        if (items != null && items.size() != 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public PaymentItem getItemAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PaymentItem item = getItemAt(position);
        // A new row is inflated without a parent and its holder is attached as the tag; later
        // calls with this convertView take the else branch and read the holder back.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.tt_cj_pay_item_withdraw_method_layout, null);
            holder = new ViewHolder();
            holder.iconLayout = (FrameLayout) convertView.findViewById(R.id.tt_cj_pay_payment_method_icon_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.tt_cj_pay_payment_method_icon);
            holder.iconMask = (ImageView) convertView.findViewById(R.id.tt_cj_pay_payment_method_icon_unable_mask);
            holder.title = (TextView) convertView.findViewById(R.id.tt_cj_pay_payment_method_title);
            holder.recommendIcon = (TextView) convertView.findViewById(R.id.tt_cj_pay_payment_method_recommend_icon);
            holder.subTitle = (TextView) convertView.findViewById(R.id.tt_cj_pay_payment_method_sub_title);
            holder.subTitleIcon = (TextView) convertView.findViewById(R.id.tt_cj_pay_payment_method_sub_title_icon);
            holder.checkBox = (TTCJPayCircleCheckBox) convertView.findViewById(R.id.tt_cj_pay_payment_method_checkbox);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.tt_cj_pay_payment_method_arrow);
            holder.divider = convertView.findViewById(R.id.tt_cj_pay_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind below runs for each call because a recycled row still carries the previous
        // item's icon, text, colors and listeners.
        setIconSize(holder.iconLayout, holder.icon, holder.iconMask, 24.0f);
        // The icon tags record which URL this row now expects; loadIcon's callback compares
        // against them, so rows without a card icon set the tags to null and late downloads for
        // them are dropped.
        if (!TextUtils.isEmpty(item.cardType)) {
            holder.icon.setTag(item.cardType);
            holder.iconMask.setTag(item.cardType);
            loadIcon(item.cardType, holder.icon, holder.iconMask, item.isEnabled());
        } else if ("addcard".equals(item.paymentType)) {
            holder.icon.setTag(null);
            holder.iconMask.setTag(null);
            setPlusIcon(holder.icon, holder.iconMask, item.isEnabled());
        } else {
            holder.icon.setTag(null);
            holder.iconMask.setTag(null);
            holder.icon.setImageBitmap(null);
            holder.iconMask.setVisibility(8);
        }
        // Rows missing a title line (no title and no recommend text) or a subtitle (no card number
        // and no note) get 16dp top and bottom icon margins, other rows 18dp; for example, a row
        // with a title but neither cardNumber nor noteText takes the 16dp branch.
        if ((TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.iconUrl)) || (TextUtils.isEmpty(item.cardNumber) && TextUtils.isEmpty(item.noteText))) {
            ViewGroup.LayoutParams cardViewLayoutParams = holder.iconLayout.getLayoutParams();
            ((RelativeLayout.LayoutParams) cardViewLayoutParams).setMargins(LayoutUtils.dpToPx(this.context, 16.0f), LayoutUtils.dpToPx(this.context, 16.0f), LayoutUtils.dpToPx(this.context, 16.0f), LayoutUtils.dpToPx(this.context, 16.0f));
        } else {
            ViewGroup.LayoutParams cardViewLayoutParams = holder.iconLayout.getLayoutParams();
            ((RelativeLayout.LayoutParams) cardViewLayoutParams).setMargins(LayoutUtils.dpToPx(this.context, 16.0f), LayoutUtils.dpToPx(this.context, 18.0f), LayoutUtils.dpToPx(this.context, 16.0f), LayoutUtils.dpToPx(this.context, 18.0f));
        }
        // For items where isBound() is true, the recommend text is overwritten on the item itself
        // with the inactivated-card string, so that resource string is what bindTitle measures and
        // bindRecommend shows.
        if (item.isBound()) {
            item.iconUrl = this.context.getString(R.string.tt_cj_pay_bank_card_inactivated);
        }
        // Quick-pay titles are ellipsized in the middle so both ends stay visible, other titles at
        // the end; 104dp is held back from the title's max width in bindTitle.
        boolean isQuickPay = "quickpay".equals(item.paymentType);
        bindTitle(holder.title, holder.recommendIcon, item.title, item.iconUrl, 104.0f, isQuickPay);
        bindRecommend(holder.recommendIcon, item.iconUrl);
        // Note text goes to subTitleIcon and cardNumber to subTitle; if the screen is 1080px and
        // dpToPx(96) returns 288, each is limited to 792px.
        bindSubTitle(holder.subTitle, holder.subTitleIcon, item.noteText, item.cardNumber, LayoutUtils.getScreenWidth(this.context) - LayoutUtils.dpToPx(this.context, 96.0f));
        bindCheck(holder, item);
        bindItemClick(item, holder, convertView);
        bindCheckState(holder, item);
        bindDivider(holder, position);
        return convertView;
    }

    /**
     * Shows the built-in plus drawable for the add-card row; the mask view is made VISIBLE (0)
     * only for a disabled item and GONE (8) otherwise.
     */
    private void setPlusIcon(ImageView icon, ImageView mask, boolean enabled) {
        if (icon != null && mask != null) {
            icon.setImageResource(R.drawable.tt_cj_pay_icon_plus);
            if (enabled) {
                mask.setVisibility(8);
            } else {
                mask.setVisibility(0);
            }
        }
    }

    /**
     * Uses the ImageCache bitmap when there is one, else blanks the ImageView and downloads the
     * URL asynchronously. The body is decoded on the callback thread, cached, then posted to the
     * main looper and applied only while the ImageView's tag still equals the URL. A failed
     * request leaves the icon blank until the row is bound again.
     */
    private void loadIcon(final String url, final ImageView imageView, final ImageView mask, final boolean enabled) {
        Bitmap bmp = ImageCache.get(url);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            // On a cache hit the mask is changed only when its tag matches the URL; getView tags
            // both views before calling here, so the tags match on that path.
            if (url.equals(mask.getTag())) {
                if (enabled) {
                    mask.setVisibility(8);
                } else {
                    mask.setVisibility(0);
                }
            }
            return;
        }
        // Clearing first keeps a recycled row from showing the previous item's icon while the
        // download runs.
        imageView.setImageBitmap(null);
        NetworkClient.getInstance().getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                final Bitmap remoteBmp;
                try {
                    remoteBmp = BitmapFactory.decodeStream(response.body().byteStream());
                } finally {
                    // Closing in finally releases the response even when decoding throws.
                    response.close();
                }
                // Caching here lets the next bind of this URL take the synchronous path at the top
                // of this method.
                ImageCache.put(url, remoteBmp);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Views may have been recycled for another row meanwhile
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(remoteBmp);
                            if (url.equals(mask.getTag())) {
                                if (enabled) {
                                    mask.setVisibility(8);
                                } else {
                                    mask.setVisibility(0);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Each call builds a new listener around one item; getView makes two for each enabled,
     * selectable row, one on the row and one on the check box, and both do the same work.
     */
    private View.OnClickListener createClickListener(final PaymentItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Change and impression events fire only when no method is current or the
                    // clicked type differs from it: clicking an alipay row while a quickpay card
                    // is current sends change, the alipay impression and select, while clicking
                    // the current type again sends only select.
                    if (CashierManager.withdrawMethod == null || !item.paymentType.equals(CashierManager.withdrawMethod.paymentType)) {
                        PaymentMethodAdapter.this.trackChange();
                        PaymentMethodAdapter.this.trackImpression(item.paymentType);
                    }
                    PaymentMethodAdapter.this.trackSelect(item.paymentType, item.isBound());
                    // The add-card row never becomes checked; after the select event it goes to
                    // onAddCard, and check state and the listener are left unchanged.
                    if ("addcard".equals(item.paymentType)) {
                        PaymentMethodAdapter.this.onAddCard();
                        return;
                    }
                    item.isChecked = true;
                    // An item counts as the clicked one when both paymentType and tradeNo match,
                    // so cards of the same type are told apart by tradeNo and every other row is
                    // cleared.
                    for (PaymentItem curItem : PaymentMethodAdapter.this.items) {
                        if (curItem.paymentType.equals(item.paymentType) && curItem.tradeNo.equals(item.tradeNo)) {
                            curItem.isChecked = true;
                        } else {
                            curItem.isChecked = false;
                        }
                    }
                    PaymentMethodAdapter.this.notifyDataSetChanged();
                    if (PaymentMethodAdapter.this.listener != null) {
                        // onListUpdated runs before onSelected, so CashierManager.withdrawMethod is
                        // updated before the screen closes.
                        PaymentMethodAdapter.this.listener.onListUpdated(PaymentMethodAdapter.this.items);
                        PaymentMethodAdapter.this.listener.onSelected(item);
                    }
                }
            }
        };
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The list is redrawn only when the flag really changes, because bindItemClick sets or removes
     * listeners from it on the next bind.
     */
    public void setSelectable(boolean selectable) {
        if (this.selectable != selectable) {
            this.selectable = selectable;
            notifyDataSetChanged();
        }
    }

    /**
     * Applies enabled or disabled styling together with click handling, so a row's colors follow
     * the same isEnabled() result as its clickability. Disabled rows get grey text, a disabled
     * check box and no listeners.
     */
    private void bindItemClick(PaymentItem item, ViewHolder holder, View itemView) {
        if (item != null && holder != null && itemView != null && this.context != null) {
            boolean enabled = item.isEnabled();
            LayoutUtils.setTextStyle(holder.recommendIcon, this.context, enabled, 5);
            LayoutUtils.setTextStyle(holder.subTitleIcon, this.context, enabled, 5);
            if (enabled) {
                String defaultSubTitleColor = "#999999";
                // Theme style 3 uses the black_64 title color and #80161823 as the default
                // subtitle color; any other style, or missing cash desk info or theme config, uses
                // black_34 and #999999.
                if (CashierManager.withdrawCashDeskInfo == null || CashierManager.withdrawCashDeskInfo.themeConfig == null || CashierManager.withdrawCashDeskInfo.themeConfig.styleType != 3) {
                    holder.title.setTextColor(this.context.getResources().getColor(R.color.tt_cj_pay_color_black_34));
                    defaultSubTitleColor = "#999999";
                } else {
                    holder.title.setTextColor(this.context.getResources().getColor(R.color.tt_cj_pay_color_black_64));
                    defaultSubTitleColor = "#80161823";
                }
                // The catch also covers a null themeConfig or subTitleConfig and any color string
                // Color.parseColor rejects; each falls back to the default color chosen above.
                try {
                    if (CashierManager.withdrawCashDeskInfo == null || TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.themeConfig.subTitleConfig.colorValue)) {
                        holder.subTitle.setTextColor(Color.parseColor(defaultSubTitleColor));
                    } else {
                        int color = Color.parseColor(CashierManager.withdrawCashDeskInfo.themeConfig.subTitleConfig.colorValue);
                        holder.subTitle.setTextColor(color);
                    }
                } catch (Exception e) {
                    holder.subTitle.setTextColor(Color.parseColor(defaultSubTitleColor));
                }
                // Listeners are set or cleared on every bind, since a recycled row otherwise keeps
                // the previous item's listeners.
                if (this.selectable) {
                    holder.checkBox.setEnabled(true);
                    itemView.setOnClickListener(createClickListener(item));
                    holder.checkBox.setOnClickListener(createClickListener(item));
                    return;
                }
                holder.checkBox.setEnabled(false);
                itemView.setOnClickListener(null);
                holder.checkBox.setOnClickListener(null);
                return;
            }
            holder.title.setTextColor(this.context.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
            holder.subTitle.setTextColor(this.context.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
            holder.checkBox.setEnabled(false);
            itemView.setOnClickListener(null);
            holder.checkBox.setOnClickListener(null);
        }
    }

    /**
     * Sets the same square size on the frame, the icon and the mask by changing their layout
     * params in place; a size of zero or less or a null context leaves them unchanged.
     */
    private void setIconSize(ViewGroup iconLayout, View icon, View iconMask, float dpSize) {
        if (!(dpSize <= 0.0f) && this.context != null) {
            if (iconLayout != null) {
                ViewGroup.LayoutParams layoutParams = iconLayout.getLayoutParams();
                layoutParams.height = LayoutUtils.dpToPx(this.context, dpSize);
                layoutParams.width = LayoutUtils.dpToPx(this.context, dpSize);
            }
            if (icon != null) {
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.height = LayoutUtils.dpToPx(this.context, dpSize);
                layoutParams.width = LayoutUtils.dpToPx(this.context, dpSize);
            }
            if (iconMask != null) {
                ViewGroup.LayoutParams layoutParams = iconMask.getLayoutParams();
                layoutParams.height = LayoutUtils.dpToPx(this.context, dpSize);
                layoutParams.width = LayoutUtils.dpToPx(this.context, dpSize);
            }
        }
    }

    /**
     * Shows at most one subtitle line, and the note text takes priority over the card number. The
     * note is ellipsized in the middle and the card number at the end, each on a single line
     * within maxWidth. Returns true when neither line is shown or a view or the context is
     * missing.
     */
    private boolean bindSubTitle(TextView subTitle, TextView subTitleIcon, String subTitleIconStr, String subTitleStr, int maxWidth) {
        if (subTitle == null || subTitleIcon == null || this.context == null) {
            return true;
        }
        if (!TextUtils.isEmpty(subTitleIconStr)) {
            subTitle.setVisibility(8);
            subTitleIcon.setVisibility(0);
            if (this.context != null) {
                subTitleIcon.setMaxWidth(maxWidth);
                subTitleIcon.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                subTitleIcon.setSingleLine(true);
            }
            subTitleIcon.setText(subTitleIconStr);
            return false;
        } else if (!TextUtils.isEmpty(subTitleStr)) {
            subTitleIcon.setVisibility(8);
            subTitle.setVisibility(0);
            if (this.context != null) {
                subTitle.setMaxWidth(maxWidth);
                subTitle.setEllipsize(TextUtils.TruncateAt.END);
                subTitle.setSingleLine(true);
            }
            subTitle.setText(subTitleStr);
            return false;
        } else {
            subTitle.setVisibility(8);
            subTitleIcon.setVisibility(8);
            return true;
        }
    }

    /**
     * The title's max width is the screen width minus the suffix text's measured width, capped at
     * 120dp as in bindRecommend, minus containerMarginsDP. For example, with a 1080px screen, a
     * suffix measuring 400px and dpToPx giving 360 for 120dp and 312 for 104dp, the title gets
     * 1080 - 360 - 312 = 408px.
     */
    private void bindTitle(TextView title, TextView suffixIcon, String titleString, String suffixIconString, float containerMarginsDP, boolean isNormalMiddleEllipsize) {
        if (title != null && suffixIcon != null && this.context != null) {
            if (TextUtils.isEmpty(titleString)) {
                title.setVisibility(8);
                return;
            }
            title.setText(titleString);
            title.setVisibility(0);
            int suffixIconWidth = 0;
            if (!TextUtils.isEmpty(suffixIconString)) {
                suffixIconWidth = (int) suffixIcon.getPaint().measureText(suffixIconString);
                if (suffixIconWidth > LayoutUtils.dpToPx(this.context, 120.0f)) {
                    suffixIconWidth = LayoutUtils.dpToPx(this.context, 120.0f);
                }
            }
            title.setMaxWidth((LayoutUtils.getScreenWidth(this.context) - suffixIconWidth) - LayoutUtils.dpToPx(this.context, containerMarginsDP));
            if (isNormalMiddleEllipsize) {
                title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
            title.setSingleLine(true);
        }
    }

    /**
     * The arrow appears only on an unchecked add-card row; a checked row shows the check box and
     * hides the arrow. The divider's left margin is set back to 16dp on each bind.
     */
    private void bindCheckState(ViewHolder holder, PaymentItem item) {
        if (holder != null && item != null) {
            if ("addcard".equals(item.paymentType)) {
                holder.arrowIcon.setVisibility(0);
            } else {
                holder.arrowIcon.setVisibility(8);
            }
            if (item.isChecked) {
                holder.checkBox.setVisibility(0);
                holder.arrowIcon.setVisibility(8);
            } else {
                holder.checkBox.setVisibility(8);
            }
            ViewGroup.LayoutParams cardViewLayoutParams = holder.divider.getLayoutParams();
            ((RelativeLayout.LayoutParams) cardViewLayoutParams).setMargins(LayoutUtils.dpToPx(this.context, 16.0f), 0, 0, 0);
        }
    }

    /**
     * The divider is shown on every row, including the last one.
     */
    private void bindDivider(ViewHolder holder, int position) {
        holder.divider.setVisibility(0);
    }

    /**
     * The text shown beside the title sits on one line, at most 120dp wide with a middle ellipsis,
     * and the view is hidden when the text is empty.
     */
    private void bindRecommend(TextView recommendIcon, String recommendDesc) {
        if (recommendIcon != null && this.context != null) {
            if (TextUtils.isEmpty(recommendDesc)) {
                recommendIcon.setVisibility(8);
                return;
            }
            recommendIcon.setMaxWidth(LayoutUtils.dpToPx(this.context, 120.0f));
            recommendIcon.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            recommendIcon.setSingleLine(true);
            recommendIcon.setVisibility(0);
            recommendIcon.setText(recommendDesc);
        }
    }

    /**
     * Copies item.isChecked onto the check box so a recycled row does not keep the previous item's
     * mark.
     */
    private void bindCheck(ViewHolder holder, PaymentItem item) {
        if (holder != null && item != null) {
            if (item.isChecked) {
                holder.checkBox.setChecked(item.isChecked);
            } else {
                holder.checkBox.setChecked(item.isChecked);
            }
        }
    }

    private void onAddCard() {
        // Nothing happens without network, context or withdrawCashDeskInfo. The loading view is hidden
        // only from onSuccess.
        if (LayoutUtils.isNetworkAvailable() && this.context != null && CashierManager.withdrawCashDeskInfo != null) {
            // The add-card event is sent before the loading view appears and the bind-card flow
            // starts.
            trackAddCard();
            this.fragment.setLoading(true);
            BindCardRouter.startBindCardFlow(this.context, 1001, new CashierCallbacks.Callback2() {
                @Override
                public void onSuccess() {
                    PaymentMethodAdapter.this.fragment.setLoading(false);
                }
            });
        }
    }

    /**
     * Sent for every click on a non-null item, the add-card row included; if_unactivated is "1"
     * when item.isBound() is true, the same rows getView labels as inactivated.
     */
    private void trackSelect(String payType, boolean isUnactivated) {
        if (this.context != null && !TextUtils.isEmpty(payType) && CashierManager.withdrawCashDeskInfo != null) {
            Map<String, String> commonParams = WithdrawNavigator.buildEventParams(this.context, null);
            commonParams.put("account_type", payType);
            commonParams.put("if_unactivated", isUnactivated ? "1" : "0");
            if (!(CashierManager.getInstance() == null || CashierManager.getInstance().getObserver() == null)) {
                CashierManager.getInstance().getObserver().onEvent("wallet_tixian_cardselect_click", commonParams);
            }
        }
    }

    private void trackChange() {
        if (this.context != null && CashierManager.withdrawCashDeskInfo != null) {
            Map<String, String> commonParams = WithdrawNavigator.buildEventParams(this.context, null);
            if (!(CashierManager.getInstance() == null || CashierManager.getInstance().getObserver() == null)) {
                CashierManager.getInstance().getObserver().onEvent("wallet_tixian_cardselect_change", commonParams);
            }
        }
    }

    /**
     * Only alipay and quickwithdraw have impression events, and quickwithdraw reports under the
     * quickpay_imp name; any other type, quickpay cards and addcard included, sends nothing.
     */
    private void trackImpression(String payType) {
        if (this.context != null && CashierManager.withdrawCashDeskInfo != null) {
            String eventName;
            Map<String, String> commonParams = WithdrawNavigator.buildEventParams(this.context, null);
            if (!(CashierManager.getInstance() == null || CashierManager.getInstance().getObserver() == null)) {
                if ("alipay".equals(payType)) {
                    eventName = "wallet_tixian_cardselect_alipay_imp";
                } else if ("quickwithdraw".equals(payType)) {
                    eventName = "wallet_tixian_cardselect_quickpay_imp";
                } else {
                    eventName = null;
                }
                if (!TextUtils.isEmpty(eventName)) {
                    CashierManager.getInstance().getObserver().onEvent(eventName, commonParams);
                }
            }
        }
    }

    /**
     * Called from onAddCard before the bind-card flow starts, under the same context, cash desk
     * info and observer checks as the other events.
     */
    private void trackAddCard() {
        if (this.context != null && CashierManager.withdrawCashDeskInfo != null) {
            Map<String, String> commonParams = WithdrawNavigator.buildEventParams(this.context, null);
            if (!(CashierManager.getInstance() == null || CashierManager.getInstance().getObserver() == null)) {
                CashierManager.getInstance().getObserver().onEvent("wallet_tixian_cardselect_addbcard", commonParams);
            }
        }
    }
}
