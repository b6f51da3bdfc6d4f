/*
 * Renders a list of payment methods for a cashier screen and turns row clicks into selection
 * changes, page switches and analytics events. getView picks one of two row shapes per position: a
 * merged row (view type 1) for addcard, quickpay and sometimes balance entries when mode is 0, and
 * a plain row (view type 0) for everything else. Icon sizes, margins, text colours and dividers
 * depend on the shared CashierManager.cashDeskInfo.cashierInfo.showStyle (1, 2, 3 or 4) and on the
 * scene string. Icons come from ImageCache or an OkHttp download whose result is applied only if
 * the view's tag still holds the same url. When the context is a PaymentView, the adapter asks it
 * which cards are insufficient and tells it to switch pages; setItems must supply rows before the
 * list can show anything.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A BaseAdapter whose rows carry their own click listeners; it reaches the hosting screen only by
 * casting context to PaymentView, so every such branch is skipped for any other context.
 */
public class PaymentMethodAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Owned list that setItems refills; the PaymentMethodInfo objects inside are the caller's own
     * instances, so isChecked changes made on click are visible to the caller too.
     */
    private List<PaymentMethodInfo> items = new ArrayList<>();
    /**
     * Used for inflation, dp conversion, resources and, when it is a PaymentView, for
     * insufficient-card lookups and page changes.
     */
    private Context context;
    private PaymentMethodListener listener;

    /**
     * 0 enables merged rows, the re-select shortcut and choose-method events; 1 changes arrow and
     * checkbox rules and sends method-page events; other values fall into the default branches.
     */
    private int mode;
    /**
     * Read only to choose 24dp icons when it equals balanceAndBankCard or bankCard under showStyle
     * 4, and 32dp icons under showStyle 4 otherwise.
     */
    private String scene;

    /**
     * List-wide click switch read by updateCheckState and the quickpay and balance option clicks;
     * local variables and parameters named enabled elsewhere mean highlighting, so the field is
     * read as this.enabled.
     */
    private boolean enabled = true;

    /**
     * The inflater is taken from the same context once, so all rows inflate with that context's
     * theme.
     */
    public PaymentMethodAdapter(Context context, int mode, String scene) {
        this.context = context;
        this.mode = mode;
        this.scene = scene;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list is ignored and the previous rows stay on screen, so this method cannot
     * clear the list; otherwise the contents are replaced and the view is told to rebind.
     */
    public void setItems(List<PaymentMethodInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Must match the range returned by getItemViewType (0 and 1); the list reuses a recycled view
     * only for its own type, which is what makes the holder casts in getView succeed.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // The field is initialised and never reassigned, so this is in practice the list size.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPaymentMethod(position);
    }

    /**
     * Reads straight from the list, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public PaymentMethodInfo getPaymentMethod(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setItems reorders the rows.
        return position;
    }

    //获取当前item的类型
    @Override
    public int getItemViewType(int position) {
        // Merged rows report type 1, everything else 0; adding a third shape needs
        // getViewTypeCount raised as well.
        if (isMergedRow(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Exactly one of holder and mergeViewHolder is set below, depending on the row type; both
        // go to updateDividerVisibility at the end.
        PaymentMethodInfo item = getPaymentMethod(position);
        PaymentViewHolder holder = null;
        MergeViewHolder mergeViewHolder = null;
        View view = convertView;
        int type = getItemViewType(position);
        // Merged-row branch: an upper area built from the mergeX views and a lower area using the
        // inherited PaymentViewHolder views.
        if (type == 1) {
            if (view == null) {
                // Inflated without a parent, so the list applies its own layout params when it
                // attaches the row; all view lookups happen once here and are cached in the
                // holder.
                view = inflater.inflate(R.layout.tt_cj_pay_item_merge_payment_method_layout, null);
                mergeViewHolder = new MergeViewHolder();
                mergeViewHolder.iconLayout = (FrameLayout) view.findViewById(R.id.tt_cj_pay_payment_method_icon_layout);
                mergeViewHolder.icon = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_icon);
                mergeViewHolder.iconMask = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_icon_unable_mask);
                mergeViewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.tt_cj_pay_payment_method_content_layout);
                mergeViewHolder.title = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_title);
                mergeViewHolder.recommendIcon = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_recommend_icon);
                mergeViewHolder.subTitle = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_sub_title);
                mergeViewHolder.subTitleIcon = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_sub_title_icon);
                mergeViewHolder.checkboxLayout = view.findViewById(R.id.tt_cj_pay_payment_method_checkbox_layout);
                mergeViewHolder.checkbox = (CheckBox) view.findViewById(R.id.tt_cj_pay_payment_method_checkbox);
                mergeViewHolder.arrow = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_arrow);
                mergeViewHolder.bottomDivider = view.findViewById(R.id.tt_cj_pay_bottom_divider);
                mergeViewHolder.guideSection = (FrameLayout) view.findViewById(R.id.tt_cj_pay_payment_guide_section);
                mergeViewHolder.middleDivider = view.findViewById(R.id.tt_cj_pay_middle_divider);
                mergeViewHolder.detailSection = (FrameLayout) view.findViewById(R.id.tt_cj_pay_payment_detail_section);

                mergeViewHolder.mergeIconLayout = (FrameLayout) view.findViewById(R.id.tt_cj_pay_payment_method_merge_icon_layout);
                mergeViewHolder.mergeIcon = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_merge_icon);
                mergeViewHolder.mergeIconMask = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_merge_icon_unable_mask);
                mergeViewHolder.mergeTitle = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_merge_title);
                mergeViewHolder.mergeSubTitle = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_merge_sub_title);
                mergeViewHolder.mergeSubTitleIcon = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_merge_sub_title_icon);
                mergeViewHolder.mergeRecommend = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_merge_recommend_icon);

                // The holder rides on the view tag so a recycled view of the same type skips the
                // lookups; the cast in the else branch relies on the view type keeping merged and
                // plain views apart.
                view.setTag(mergeViewHolder);
            } else {
                mergeViewHolder = (MergeViewHolder) view.getTag();
            }


            // Upper icon size: 24dp for the balanceAndBankCard and bankCard scenes under showStyle
            // 4, 32dp for other scenes under showStyle 4, and 24dp for every other style.
            if (isSpecialStyle()) {
                if ("balanceAndBankCard".equals(scene) || "bankCard".equals(scene)) {
                    setIconSize(mergeViewHolder.mergeIconLayout, mergeViewHolder.mergeIcon, mergeViewHolder.mergeIconMask, 24);
                } else {
                    setIconSize(mergeViewHolder.mergeIconLayout, mergeViewHolder.mergeIcon, mergeViewHolder.mergeIconMask, 32);
                }
            } else {
                setIconSize(mergeViewHolder.mergeIconLayout, mergeViewHolder.mergeIcon, mergeViewHolder.mergeIconMask, 24);
            }

            //设置图标
            if (!TextUtils.isEmpty(item.signId)) {
                mergeViewHolder.mergeIcon.setTag(item.signId);
                mergeViewHolder.mergeIconMask.setTag(item.signId);
                loadIcon(item.signId, mergeViewHolder.mergeIcon, mergeViewHolder.mergeIconMask, true);
            } else {
                // Clearing the tags makes any download still pending for a previous row's url fail
                // its tag check instead of painting over this row.
                mergeViewHolder.mergeIcon.setTag(null);
                mergeViewHolder.mergeIconMask.setTag(null);
                mergeViewHolder.mergeIcon.setImageBitmap(null);
                mergeViewHolder.mergeIconMask.setVisibility(View.GONE);
            }
            //设置标题
            bindTitle(mergeViewHolder.mergeTitle, mergeViewHolder.mergeRecommend, item.phone, item.cvv, 104, false);
            // Label styles follow the row's highlight state and are applied before the text is
            // bound.
            UiUtils.setLabelStyle(mergeViewHolder.mergeRecommend, context, isHighlighted(item), 5);
            //设置整合推荐标签
            bindText(mergeViewHolder.mergeRecommend, item.cvv);
            UiUtils.setLabelStyle(mergeViewHolder.mergeSubTitleIcon, context, isHighlighted(item), 5);
            //设置整合副标题
            bindSubTitle(mergeViewHolder.mergeSubTitle, mergeViewHolder.mergeSubTitleIcon, item.hint, item.idNo, UiUtils.getScreenWidth(context) - UiUtils.dpToPx(context, 96), false);

            // Vertical icon margins: 20dp for showStyle 1; otherwise 14dp (style 4) or 16dp when
            // one text pair is empty; 18dp when both have content.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mergeViewHolder.mergeIconLayout.getLayoutParams();
                params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 20), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 20));

            } else if (TextUtils.isEmpty(item.phone) && TextUtils.isEmpty(item.cvv) || TextUtils.isEmpty(item.idNo) && TextUtils.isEmpty(item.hint)) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mergeViewHolder.mergeIconLayout.getLayoutParams();
                if (isSpecialStyle()) {
                    params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 14), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 14));
                } else {
                    params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16));
                }
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mergeViewHolder.mergeIconLayout.getLayoutParams();
                params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 18), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 18));
            }

            // The lower icon is always 18dp square, whatever the style.
            setIconSize(mergeViewHolder.iconLayout, mergeViewHolder.icon, mergeViewHolder.iconMask, 18);

            // addcard rows show the plus drawable in a visible icon box and pad the text 26dp so
            // it clears the icon; the tags are cleared so no pending download can replace the
            // plus.
            if ("addcard".equals(item.paymentType)) {
                mergeViewHolder.icon.setTag(null);
                mergeViewHolder.iconMask.setTag(null);
                mergeViewHolder.icon.setImageResource(R.drawable.tt_cj_pay_icon_plus);
                mergeViewHolder.iconMask.setVisibility(View.GONE);
                mergeViewHolder.iconLayout.setVisibility(View.VISIBLE);
                mergeViewHolder.contentLayout.setPadding(UiUtils.dpToPx(context, 26), 0, 0, 0);
            } else {
                // For other types the lower icon box is hidden, yet the iconUrl image is still
                // loaded into it with mask state set by highlighting.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    mergeViewHolder.icon.setTag(item.iconUrl);
                    mergeViewHolder.iconMask.setTag(item.iconUrl);
                    loadIcon(item.iconUrl, mergeViewHolder.icon, mergeViewHolder.iconMask, isHighlighted(item));
                    mergeViewHolder.iconLayout.setVisibility(View.GONE);
                    mergeViewHolder.contentLayout.setPadding(0, 0, 0, 0);
                } else {
                    mergeViewHolder.icon.setTag(null);
                    mergeViewHolder.iconMask.setTag(null);
                    mergeViewHolder.icon.setImageBitmap(null);
                    mergeViewHolder.iconMask.setVisibility(View.GONE);
                    mergeViewHolder.iconLayout.setVisibility(View.GONE);
                    mergeViewHolder.contentLayout.setPadding(0, 0, 0, 0);
                }
            }

            //设置标题
            bindTitle(mergeViewHolder.title, mergeViewHolder.recommendIcon, item.title, item.mark, "addcard".equals(item.paymentType) ? 130 : 104, "quickpay".equals(item.paymentType));
            //设置推荐标签
            bindText(mergeViewHolder.recommendIcon, item.mark);
            //设置checkbox
            updateCheckBox(mergeViewHolder, item);

            // The bottom divider starts 16dp in for highlighted rows and 56dp in otherwise.
            if (isHighlighted(item)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mergeViewHolder.bottomDivider.getLayoutParams();
                params.setMargins(UiUtils.dpToPx(context, 16), 0, 0, 0);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mergeViewHolder.bottomDivider.getLayoutParams();
                params.setMargins(UiUtils.dpToPx(context, 56), 0, 0, 0);
            }

            // MergeViewHolder extends PaymentViewHolder, so the plain-row helper serves here; with
            // type 1 it keeps the row clickable even when the item is not highlighted, as long as
            // this.enabled is set.
            updateCheckState(item, mergeViewHolder, view, type);

            // Merged rows always show both the arrow and the checkbox, unlike plain rows, whose
            // visibility updateCheckVisibility decides.
            mergeViewHolder.arrow.setVisibility(View.VISIBLE);
            mergeViewHolder.checkboxLayout.setVisibility(View.VISIBLE);
            //设置副标题
            boolean subTitle = bindSubTitle(mergeViewHolder.subTitle, mergeViewHolder.subTitleIcon, item.noteText, item.cardNumber, UiUtils.getScreenWidth(context) - (("addcard".equals(item.paymentType)) ? UiUtils.dpToPx(context, 122) : UiUtils.dpToPx(context, 96)), context instanceof PaymentView && ((PaymentView) context).indexOfCard(item.tradeNo) >= 0);

            // The detail section and the arrow each get their own listener instance, and both
            // route by paymentType to a page change or the add-card result.
            mergeViewHolder.detailSection.setOnClickListener(createOptionClickListener(item));
            mergeViewHolder.arrow.setOnClickListener(createOptionClickListener(item));

            // The guide section and middle divider are hidden only for an addcard row marked
            // isDefault.
            if ("addcard".equals(item.paymentType)) {
                if (item.isDefault) {
                    mergeViewHolder.guideSection.setVisibility(View.GONE);
                    mergeViewHolder.middleDivider.setVisibility(View.GONE);
                } else {
                    mergeViewHolder.guideSection.setVisibility(View.VISIBLE);
                    mergeViewHolder.middleDivider.setVisibility(View.VISIBLE);
                }
            } else {
                mergeViewHolder.guideSection.setVisibility(View.VISIBLE);
                mergeViewHolder.middleDivider.setVisibility(View.VISIBLE);
            }

            // subTitle is true when no subtitle shows. Arrow margins are 16dp in style 1 or with a
            // subtitle; without one they are 14dp in style 4 and 11dp otherwise.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mergeViewHolder.arrow.getLayoutParams();
                params.setMargins(0, UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16));
            } else {
                if (!subTitle) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mergeViewHolder.arrow.getLayoutParams();
                    params.setMargins(0, UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16));
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mergeViewHolder.arrow.getLayoutParams();
                    if (isSpecialStyle()) {
                        params.setMargins(0, UiUtils.dpToPx(context, 14), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 14));
                    } else {
                        params.setMargins(0, UiUtils.dpToPx(context, 11), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 11));
                    }
                }
            }
            // Under showStyle 4 both titles are drawn faux-bold in the darker colour; this runs
            // after updateCheckState, so it overrides the title colour set there.
            if (isSpecialStyle()) {
                mergeViewHolder.title.getPaint().setFakeBoldText(true);
                mergeViewHolder.mergeTitle.getPaint().setFakeBoldText(true);
                mergeViewHolder.title.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_black_64));
                mergeViewHolder.mergeTitle.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_black_64));
            }

        } else {
            // Plain-row branch; the two-line layout is picked only when a new view is inflated,
            // for showStyle 3 or 4.
            if (view == null) {
                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && isTwoLineStyle()) {
                    view = inflater.inflate(R.layout.tt_cj_pay_item_payment_method_dialog_two_layout, null);
                } else {
                    view = inflater.inflate(R.layout.tt_cj_pay_item_payment_method_layout, null);
                }

                holder = new PaymentViewHolder();
                holder.iconLayout = (FrameLayout) view.findViewById(R.id.tt_cj_pay_payment_method_icon_layout);
                holder.icon = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_icon);
                holder.iconMask = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_icon_unable_mask);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.tt_cj_pay_payment_method_content_layout);
                holder.title = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_title);
                holder.recommendIcon = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_recommend_icon);
                holder.subTitle = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_sub_title);
                holder.subTitleIcon = (TextView) view.findViewById(R.id.tt_cj_pay_payment_method_sub_title_icon);
                holder.checkboxLayout = view.findViewById(R.id.tt_cj_pay_payment_method_checkbox_layout);
                holder.checkbox = (CheckBox) view.findViewById(R.id.tt_cj_pay_payment_method_checkbox);
                holder.arrow = (ImageView) view.findViewById(R.id.tt_cj_pay_payment_method_arrow);
                holder.bottomDivider = view.findViewById(R.id.tt_cj_pay_bottom_divider);

                view.setTag(holder);
            } else {
                holder = (PaymentViewHolder) view.getTag();
            }
            // Under showStyle 4 title and subtitle are faux-bold and the title is darkened before
            // updateCheckState sets colours again.
            if (isSpecialStyle()) {
                holder.title.getPaint().setFakeBoldText(true);
                holder.subTitle.getPaint().setFakeBoldText(true);
                holder.title.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_black_64));
            }

            // Icon choice: addnormalcard always gets the 24dp plus; showStyle 3 gets a 32dp
            // bundled drawable, the wx one for wx and drawable 2 for every other type; any other
            // case sizes by style and scene and loads iconUrl.
            if ("addnormalcard".equals(item.paymentType)) {
                setIconSize(holder.iconLayout, holder.icon, holder.iconMask, 24);
                setPayIcon(3, holder.icon, holder.iconMask, isHighlighted(item));
            } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) {
                setIconSize(holder.iconLayout, holder.icon, holder.iconMask, 32);
                if ("wx".equals(item.paymentType)) {
                    setPayIcon(1, holder.icon, holder.iconMask, isHighlighted(item));
                } else {
                    setPayIcon(2, holder.icon, holder.iconMask, isHighlighted(item));
                }
            } else {
                if (isSpecialStyle()) {
                    if ("balanceAndBankCard".equals(scene) || "bankCard".equals(scene)) {
                        setIconSize(holder.iconLayout, holder.icon, holder.iconMask, 24);
                    } else {
                        setIconSize(holder.iconLayout, holder.icon, holder.iconMask, 32);
                    }
                } else {
                    setIconSize(holder.iconLayout, holder.icon, holder.iconMask, 24);
                }

                // Same tag discipline as the merged icon: a url is tagged before loading, and an
                // empty url clears the tags, the bitmap and the mask.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    holder.icon.setTag(item.iconUrl);
                    holder.iconMask.setTag(item.iconUrl);
                    loadIcon(item.iconUrl, holder.icon, holder.iconMask, isHighlighted(item));
                } else {
                    holder.icon.setTag(null);
                    holder.iconMask.setTag(null);
                    holder.icon.setImageBitmap(null);
                    holder.iconMask.setVisibility(View.GONE);
                }
            }

            // Icon-box margins by case: showStyle 3 uses 16/12/4/12dp; showStyle 4 depends on
            // cardNumber; showStyle 1 with mode 0 uses 20dp top and bottom; all others go through
            // applyItemMargins.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 12), UiUtils.dpToPx(context, 4), UiUtils.dpToPx(context, 12));
            } else if (isSpecialStyle()) {
                RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
                FrameLayout.LayoutParams iconParams1 = (FrameLayout.LayoutParams) holder.iconMask.getLayoutParams();
                // Without a card number the style-4 icon box gets 14dp vertical margins; with one,
                // the subtitle gets a 6dp top margin and the icon is centred vertically in a
                // 40dp-tall box with 12dp margins.
                if (TextUtils.isEmpty(item.cardNumber)) {
                    iconLayoutParams.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 14), UiUtils.dpToPx(context, 8), UiUtils.dpToPx(context, 14));
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.subTitle.getLayoutParams();
                    params.topMargin = UiUtils.dpToPx(context, 6);
                    iconParams.gravity = Gravity.CENTER_VERTICAL;
                    iconParams1.gravity = Gravity.CENTER_VERTICAL;
                    iconLayoutParams.height = UiUtils.dpToPx(context, 40);
                    iconLayoutParams.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 12), UiUtils.dpToPx(context, 8), UiUtils.dpToPx(context, 12));
                }
            } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1 && mode == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 20), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 20));
            } else {
                applyItemMargins(item, holder);
            }

            // Plain titles reserve 104dp plus the label width; only quickpay uses a middle
            // ellipsis.
            bindTitle(holder.title, holder.recommendIcon, item.title, item.mark, 104, "quickpay".equals(item.paymentType));

            //设置推荐标签
            bindText(holder.recommendIcon, item.mark);

            // noteText goes to the label-style view and cardNumber to the plain subtitle; an
            // insufficient card overrides both with the insufficient-balance string.
            bindSubTitle(holder.subTitle, holder.subTitleIcon, item.noteText, item.cardNumber, UiUtils.getScreenWidth(context) - UiUtils.dpToPx(context, 96), context instanceof PaymentView && ((PaymentView) context).indexOfCard(item.tradeNo) >= 0);

            // Order matters: the checkbox is bound first, then colours and listeners, and
            // updateCheckVisibility runs last so its arrow and checkbox visibility wins.
            updateCheckBox(holder, item);

            updateCheckState(item, holder, view, type);

            updateCheckVisibility(holder, item);
        }

        // Runs for both row types; the holder of the other type is null and the helper skips it.
        updateDividerVisibility(holder, mergeViewHolder, position);

        return view;
    }

    /**
     * showStyle 4 is the style this class treats specially; false when cashDeskInfo or cashierInfo
     * is missing.
     */
    private boolean isSpecialStyle() {
        return CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4;
    }

    /**
     * 设置支付图标
     *
     * @param iconType 1 微信  2 支付宝  3 添加
     */
    private void setPayIcon(int iconType, ImageView icon, ImageView iconMask, boolean enabled) {
        if (icon == null || iconMask == null) {
            return;
        }
        switch (iconType) {
            case 1:
                icon.setImageResource(R.drawable.tt_cj_pay_icon_wx_two);
                break;
            case 2:
                icon.setImageResource(R.drawable.tt_cj_pay_icon_ali_two);
                break;
            case 3:
                icon.setImageResource(R.drawable.tt_cj_pay_icon_plus);
                break;
        }
        if (enabled) {
            iconMask.setVisibility(View.GONE);
        } else {
            iconMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the same && over || precedence, 16dp margins apply when title and mark are both empty
     * or cardNumber and noteText are both empty; e.g. title "A", cardNumber empty, noteText "B"
     * matches neither pair and gets 18dp.
     */
    private void applyItemMargins(PaymentMethodInfo item, PaymentViewHolder holder) {
        if (TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.mark) || (TextUtils.isEmpty(item.cardNumber) && TextUtils.isEmpty(item.noteText))) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
            params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16));
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
            params.setMargins(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 18), UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 18));
        }
    }

    /**
     * 加载图标
     */

    private void loadIcon(final String url, final ImageView imageView, final ImageView maskView, final boolean enabled) {
        Bitmap bitmap = ImageCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (url.equals(maskView.getTag())) {
                if (enabled) {
                    maskView.setVisibility(View.GONE);
                } else {
                    maskView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            imageView.setImageBitmap(null);
            Request request = new Request.Builder().url(url).build();
            NetworkClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //ignore
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Decoding runs on OkHttp's background thread; the finally closes the response
                    // even if decoding throws, and the bitmap is cached before being posted.
                    final Bitmap icon;
                    try {
                        icon = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.close();
                    }
                    ImageCache.put(url, icon);
                    // Views may only be touched on the main thread, so the result is posted to the
                    // main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tag check stops a recycled view that now shows another url from
                            // receiving this bitmap; the mask is updated only when it carries the
                            // same tag.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(icon);
                                if (url.equals(maskView.getTag())) {
                                    if (enabled) {
                                        maskView.setVisibility(View.GONE);
                                    } else {
                                        maskView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only mode 0 produces merged rows: addcard and quickpay always, balance only while
     * CashierManager.getInstance().isVisible() is false. Switching on a String throws
     * NullPointerException, so paymentType must be non-null here.
     */
    private boolean isMergedRow(int position) {
        if (mode == 0) {
            switch (items.get(position).paymentType) {
                case "addcard":
                    return true;
                case "quickpay":
                    return true;
                case "balance":
                    return !CashierManager.getInstance().isVisible();
            }
        }
        return false;
    }

    /**
     * Row and checkbox click handler. Add-card types open result page 2 with limitInfo and change
     * no selection; a click on the already selected method in mode 0 only rebinds; any other click
     * makes the clicked item the single checked row, notifies the listener and reports the choice.
     */
    private View.OnClickListener createItemClickListener(final PaymentMethodInfo item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                // Add-card entries return early, so they are never marked checked and the listener
                // is not told.
                if ("addspecificcard".equals(item.paymentType) || "addnormalcard".equals(item.paymentType)) {
                    if (context != null && context instanceof PaymentView) {

                        ((PaymentView) context).showResult(2, item.limitInfo);

                        if (mode == 1) {
                            reportMethodPage("添加银行卡");
                        }
                    }
                    return;
                }

                if (context instanceof PaymentView && mode == 0) {
                    PaymentMethodInfo nextPage = ((PaymentView) context).getSelectedMethod();
                    // && binds tighter than ||: a quickpay selection matches by tradeNo, any other
                    // selection by paymentType. For example, selected quickpay with tradeNo t1 and
                    // a clicked row with tradeNo t1 counts as already selected.
                    if (nextPage != null && !TextUtils.isEmpty(nextPage.paymentType)) {
                        if ("quickpay".equals(nextPage.paymentType) && nextPage.tradeNo.equals(item.tradeNo) || !"quickpay".equals(nextPage.paymentType) && nextPage.paymentType.equals(item.paymentType)) {
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }

                // Every row, the clicked one included, is rechecked in the loop: a row stays
                // checked only when both paymentType and tradeNo equal the clicked item's.
                item.isChecked = true;
                for (PaymentMethodInfo method : items) {
                    if (method.paymentType.equals(item.paymentType) && method.tradeNo.equals(item.tradeNo)) {
                        method.isChecked = true;
                    } else {
                        method.isChecked = false;
                    }
                }
                notifyDataSetChanged();
                // The listener receives the adapter's own list, then the chosen item, after the
                // list has been told to redraw.
                if (listener != null) {
                    listener.onMethodsChanged(items);
                    listener.onMethodSelected(item);
                }
                if (mode == 0) {
                    reportChooseMethod(item.paymentType);
                } else if (mode == 1) {
                    // Types outside the four cases report an empty icon name.
                    String tempStr = "";
                    switch (item.paymentType) {
                        case "wx":
                            tempStr = "微信";
                            break;
                        case "alipay":
                            tempStr = "支付宝";
                            break;
                        case "balance":
                            tempStr = "余额";
                            break;
                        case "quickpay":
                            tempStr = "银行卡";
                            break;
                    }
                    reportMethodPage(tempStr);
                }
            }
        };
    }

    /**
     * 设置事件回调
     */
    public void setListener(PaymentMethodListener listener) {
        this.listener = listener;
    }

    /**
     * Joins every pay channel with commas into method_list; for example channels a, b and c give
     * "a,b,c" and an empty list gives "". The event is sent only when the manager has an observer.
     */
    public void reportChooseMethod(String iconName) {
        Map<String, String> ev_data = PayUtils.buildAnalyticsParams(context);
        if (CashierManager.cashDeskInfo != null) {
            String method_list = "";
            for (int i = 0; i < CashierManager.cashDeskInfo.payChannels.payChannels.size(); i++) {
                method_list += CashierManager.cashDeskInfo.payChannels.payChannels.get(i);
                if (i != CashierManager.cashDeskInfo.payChannels.payChannels.size() - 1) {
                    method_list += ",";
                }
            }
            ev_data.put("method_list", method_list);
        }

        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_choose_method_click", ev_data);
        }
    }

    /**
     * is_insufficiency is "1" when the PaymentView's selected method has a tradeNo that
     * indexOfCard finds, otherwise "0".
     */
    public void reportMethodPage(String iconName) {
        Map<String, String> ev_data = PayUtils.buildAnalyticsParams(context);
        ev_data.put("icon_name", iconName);
        ev_data.put("is_insufficiency", isInsufficient() ? "1" : "0");
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_method_page_click", ev_data);
        }
    }

    /**
     * 监听器
     */
    public interface PaymentMethodListener {
        void onMethodsChanged(List<PaymentMethodInfo> methods);

        void onMethodSelected(PaymentMethodInfo method);
    }

    /**
     * Builds the same comma-joined method_list as reportChooseMethod but sends the more-method
     * event, used by the merged-row option clicks.
     */
    private void reportMoreMethod(String iconName) {
        Map<String, String> ev_data = PayUtils.buildAnalyticsParams(context);
        if (CashierManager.cashDeskInfo != null) {
            String method_list = "";
            for (int i = 0; i < CashierManager.cashDeskInfo.payChannels.payChannels.size(); i++) {
                method_list += CashierManager.cashDeskInfo.payChannels.payChannels.get(i);
                if (i != CashierManager.cashDeskInfo.payChannels.payChannels.size() - 1) {
                    method_list += ",";
                }
            }
            ev_data.put("method_list", method_list);
        }

        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_more_method_click", ev_data);
        }
    }


    /**
     * 设置列表是否可点击
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * A null item gives a null listener, which clears any click handling on the view.
     */
    private View.OnClickListener createOptionClickListener(final PaymentMethodInfo item) {
        if (item == null) {
            return null;
        }
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // quickpay and balance switch the PaymentView to the balanceAndBankCard page when
                // CashierManager is not visible, or to bankCard otherwise, only while this.enabled
                // is set. addcard ignores this.enabled: with saved cards it opens the same card
                // page, with none it opens result page 0.
                switch (item.paymentType) {
                    case "quickpay":
                        if (context != null && context instanceof PaymentView && enabled) {
                            ((PaymentView) context).setPayMethodType(!CashierManager.getInstance().isVisible() ? "balanceAndBankCard" : "bankCard");
                            ((PaymentView) context).setStatus(-1, 1, true);
                            reportMoreMethod("quickpay");
                        }
                        break;
                    case "balance":
                        if (context != null && context instanceof PaymentView && enabled) {
                            ((PaymentView) context).setPayMethodType(!CashierManager.getInstance().isVisible() ? "balanceAndBankCard" : "bankCard");
                            ((PaymentView) context).setStatus(-1, 1, true);
                            reportMoreMethod("balance");
                        }
                        break;
                    case "addcard":
                        if (context != null && context instanceof PaymentView) {
                            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payChannels.quickPay.cards.size() > 0) {
                                ((PaymentView) context).setPayMethodType(!CashierManager.getInstance().isVisible() ? "balanceAndBankCard" : "bankCard");
                                ((PaymentView) context).setStatus(-1, 1, true);
                            } else {
                                ((PaymentView) context).showResult(0, null);

                                if (mode == 1) {
                                    reportMethodPage("添加银行卡");
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Reads cashierInfo without null checks, so every caller first checks cashDeskInfo and
     * cashierInfo.
     */
    private boolean isTwoLineStyle() {
        return CashierManager.cashDeskInfo.cashierInfo.showStyle == 3 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 4;
    }

    /**
     * Colours text and wires clicks for one row. Highlighted rows get dark titles and a subtitle
     * colour from the theme when set; non-highlighted rows turn gray, and only merged rows (type
     * 1) keep their click listeners.
     */
    private void updateCheckState(PaymentMethodInfo item, PaymentViewHolder holder, View view, int type) {
        if (item == null || holder == null || view == null || context == null) {
            return;
        }
        boolean enabled = isHighlighted(item);
        UiUtils.setLabelStyle(holder.recommendIcon, context, enabled, 5);
        UiUtils.setLabelStyle(holder.subTitleIcon, context, enabled, 5);
        if (enabled) {
            String contentColor;
            // Two-line styles (3 and 4) use a darker title and a translucent subtitle fallback
            // colour; other styles use black_34 and a gray fallback.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && isTwoLineStyle()) {
                holder.title.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_black_64));
                contentColor = "#80161823";
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_black_34));
                contentColor = "#999999";
            }
            // A theme colour that Color.parseColor rejects, or a missing cashierInfo or theme,
            // lands in the catch and uses the fallback colour.
            try {
                if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMsgColor)) {
                    holder.subTitle.setTextColor(Color.parseColor(CashierManager.cashDeskInfo.cashierInfo.theme.payTypeMsgColor));
                } else {
                    holder.subTitle.setTextColor(Color.parseColor(contentColor));
                }
            } catch (Exception e) {
                holder.subTitle.setTextColor(Color.parseColor(contentColor));
            }
            // Listeners are recreated on every bind because rows are recycled; with the list
            // disabled they are removed and the checkbox is greyed.
            if (this.enabled) {
                holder.checkbox.setEnabled(true);
                view.setOnClickListener(createItemClickListener(item));
                holder.checkbox.setOnClickListener(createItemClickListener(item));
            } else {
                holder.checkbox.setEnabled(false);
                view.setOnClickListener(null);
                holder.checkbox.setOnClickListener(null);
            }

        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
            holder.subTitle.setTextColor(context.getResources().getColor(R.color.tt_cj_pay_color_gray_202));
            if (type == 1) {
                if (this.enabled) {
                    holder.checkbox.setEnabled(true);
                    view.setOnClickListener(createItemClickListener(item));
                    holder.checkbox.setOnClickListener(createItemClickListener(item));
                } else {
                    holder.checkbox.setEnabled(false);
                    view.setOnClickListener(null);
                    holder.checkbox.setOnClickListener(null);
                }
            } else {
                holder.checkbox.setEnabled(false);
                view.setOnClickListener(null);
                holder.checkbox.setOnClickListener(null);
            }
        }
    }

    /**
     * Resizes the existing LayoutParams of up to three views to one square; a size of 0 or less,
     * or a null context, changes nothing, and each null view is skipped.
     */
    private void setIconSize(ViewGroup mergeIconLayout, View icon, View iconMask, float size) {
        if (size <= 0 || context == null) {
            return;
        }
        if (mergeIconLayout != null) {
            ViewGroup.LayoutParams params = mergeIconLayout.getLayoutParams();
            params.height = UiUtils.dpToPx(context, size);
            params.width = UiUtils.dpToPx(context, size);
        }
        if (icon != null) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.height = UiUtils.dpToPx(context, size);
            params.width = UiUtils.dpToPx(context, size);
        }
        if (iconMask != null) {
            ViewGroup.LayoutParams params = iconMask.getLayoutParams();
            params.height = UiUtils.dpToPx(context, size);
            params.width = UiUtils.dpToPx(context, size);
        }
    }

    /**
     * 设置副标题
     *
     * @return 副标题未显示时返回 true
     */
    private boolean bindSubTitle(TextView subTitle, TextView subTitleIcon, String hint, String idNo, int maxWidth, boolean isForceVisible) {
        if (subTitle == null || subTitleIcon == null || context == null) {
            return true;
        }
        if (isForceVisible) {
            subTitleIcon.setVisibility(View.GONE);
            subTitle.setVisibility(View.VISIBLE);
            if (context != null) {
                subTitle.setMaxWidth(maxWidth);
                subTitle.setEllipsize(TextUtils.TruncateAt.END);
                subTitle.setSingleLine(true);
                subTitle.setText(context.getResources().getString(R.string.tt_cj_pay_card_insufficient));
            }
            return false;
        }

        if (!TextUtils.isEmpty(hint)) {
            subTitle.setVisibility(View.GONE);
            subTitleIcon.setVisibility(View.VISIBLE);
            if (context != null) {
                subTitleIcon.setMaxWidth(maxWidth);
                subTitleIcon.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                subTitleIcon.setSingleLine(true);
                subTitleIcon.setText(hint);
            }
            return false;
        } else if (!TextUtils.isEmpty(idNo)) {
            subTitleIcon.setVisibility(View.GONE);
            subTitle.setVisibility(View.VISIBLE);
            if (context != null) {
                subTitle.setMaxWidth(maxWidth);
                subTitle.setEllipsize(TextUtils.TruncateAt.END);
                subTitle.setSingleLine(true);
            }
            subTitle.setText(idNo);
            return false;
        } else {
            subTitle.setVisibility(View.GONE);
            subTitleIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * The title's max width is screen width minus the label width (capped at 120dp) minus rMargin.
     * For example, a 1080px screen, a label measuring 200px and an rMargin of 312px give 1080 -
     * 200 - 312 = 568px. An empty title is hidden, and the label itself is bound elsewhere.
     */
    private void bindTitle(TextView title, TextView recommend, String tStr, String rStr, float rMargin, boolean isMiddle) {
        if (title == null || recommend == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(tStr)) {
            title.setText(tStr);
            title.setVisibility(View.VISIBLE);
            int width = 0;
            if (!TextUtils.isEmpty(rStr)) {
                // The label is measured with its own paint, so the reservation tracks the label's
                // font, and the 120dp cap matches the max width bindText gives the label.
                width = (int) recommend.getPaint().measureText(rStr);
                if (width > UiUtils.dpToPx(context, 120)) {
                    width = UiUtils.dpToPx(context, 120);
                }
            }
            title.setMaxWidth(UiUtils.getScreenWidth(context) - width - UiUtils.dpToPx(context, rMargin));
            if (isMiddle) {
                title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                title.setEllipsize(TextUtils.TruncateAt.END);
            }
            title.setSingleLine(true);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Plain-row arrow, checkbox and divider rules. In mode 1 the arrow marks bound quickpay and
     * add-card rows, and a checked row shows the checkbox instead; in mode 0 only bound quickpay
     * rows show the arrow. In every mode the divider is flush for showStyle 2 or 3 and inset 16dp
     * otherwise.
     */
    private void updateCheckVisibility(PaymentViewHolder holder, PaymentMethodInfo item) {
        if (holder == null || item == null) {
            return;
        }
        if (mode == 1) {
            if (("quickpay".equals(item.paymentType) && item.isBound()) || ("addspecificcard".equals(item.paymentType) || "addnormalcard".equals(item.paymentType))) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            if (item.isChecked) {
                holder.checkboxLayout.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.checkboxLayout.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 2 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 3)) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(UiUtils.dpToPx(context, 16), 0, 0, 0);
            }
        } else if (mode == 0) {
            if ("balance".equals(item.paymentType)) {
                holder.arrow.setVisibility(View.GONE);
                holder.checkboxLayout.setVisibility(View.VISIBLE);
            } else if ("quickpay".equals(item.paymentType)) {
                if (item.isBound()) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.checkboxLayout.setVisibility(View.GONE);
                } else {
                    holder.arrow.setVisibility(View.GONE);
                    holder.checkboxLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.arrow.setVisibility(View.GONE);
                holder.checkboxLayout.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 2 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 3)) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(UiUtils.dpToPx(context, 16), 0, 0, 0);
            }
        } else {
            holder.arrow.setVisibility(View.GONE);
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 2 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 3)) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(UiUtils.dpToPx(context, 16), 0, 0, 0);
            }
        }
    }

    /**
     * Dividers are hidden only in mode 0 under showStyle 3; every other combination shows them.
     */
    private void updateDividerVisibility(PaymentViewHolder holder, MergeViewHolder mergeHolder, int position) {
        if (mode == 0 && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
            if (holder != null) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            if (mergeHolder != null) {
                mergeHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
        } else if (mode == 0 && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) {
            if (holder != null) {
                holder.bottomDivider.setVisibility(View.GONE);
            }
            if (mergeHolder != null) {
                mergeHolder.bottomDivider.setVisibility(View.GONE);
            }
        } else {
            if (holder != null) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            if (mergeHolder != null) {
                mergeHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Labels are single-line, at most 120dp wide and cut in the middle; an empty string hides the
     * label.
     */
    private void bindText(TextView recommend, String rStr) {
        if (recommend == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(rStr)) {
            recommend.setMaxWidth(UiUtils.dpToPx(context, 120));
            recommend.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            recommend.setSingleLine(true);
            recommend.setVisibility(View.VISIBLE);
            recommend.setText(rStr);
        } else {
            recommend.setVisibility(View.GONE);
        }
    }

    /**
     * Checked rows get UiUtils' checked background; unchecked rows get a fully transparent one, so
     * a recycled view drops the old highlight.
     */
    private void updateCheckBox(PaymentViewHolder holder, PaymentMethodInfo item) {
        if (holder == null || item == null) {
            return;
        }
        if (item.isChecked) {
            UiUtils.setCheckedBackground(holder.checkboxLayout);
            holder.checkbox.setChecked(item.isChecked);
        } else {
            holder.checkboxLayout.setBackgroundColor(Color.parseColor("#00000000"));
            holder.checkbox.setChecked(item.isChecked);
        }
    }

    /**
     * View cache for plain rows; MergeViewHolder extends it so helpers that take this type also
     * serve merged rows.
     */
    class PaymentViewHolder {
        FrameLayout iconLayout;
        ImageView icon;
        ImageView iconMask;
        LinearLayout contentLayout;
        TextView title;
        TextView recommendIcon;
        TextView subTitle;
        TextView subTitleIcon;
        FrameLayout checkboxLayout;
        CheckBox checkbox;
        ImageView arrow;
        View bottomDivider;
    }

    /**
     * Adds the upper-area views and the guide and detail sections used only by merged rows.
     */
    class MergeViewHolder extends PaymentViewHolder {
        FrameLayout guideSection;
        View middleDivider;
        FrameLayout detailSection;
        FrameLayout mergeIconLayout;
        ImageView mergeIcon;
        ImageView mergeIconMask;
        TextView mergeTitle;
        TextView mergeSubTitle;
        TextView mergeSubTitleIcon;
        TextView mergeRecommend;
    }

    /**
     * A row is dimmed (false) when it is null, when the PaymentView lists its tradeNo as
     * insufficient, or when it is neither enabled nor bound; being enabled or bound alone is
     * enough for true.
     */
    private boolean isHighlighted(PaymentMethodInfo item) {
        if (item == null) {
            return false;
        }
        boolean forceVisible = false;
        if (context != null && context instanceof PaymentView) {
            if (((PaymentView) context).indexOfCard(item.tradeNo) >= 0) {
                forceVisible = true;
            }
        }
        if ((!item.isEnabled() && !item.isBound()) || forceVisible) {
            return false;
        }
        return true;
    }

    /**
     * True only when the context is a PaymentView with a selected method whose tradeNo indexOfCard
     * finds; feeds the is_insufficiency field.
     */
    private boolean isInsufficient() {
        if (context != null && context instanceof PaymentView && ((PaymentView) context).getSelectedMethod() != null) {
            return ((PaymentView) context).indexOfCard(((PaymentView) context).getSelectedMethod().tradeNo) >= 0;
        }
        return false;
    }
}
