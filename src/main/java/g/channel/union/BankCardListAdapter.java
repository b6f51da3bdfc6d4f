/*
 * Shows a list of bank cards, one card per row. setItems copies the cards in and refreshes the
 * list. getView creates or reuses a row and hands it to bindItem, which fills every view in that
 * row. Card icons come from ImageCache, or are downloaded with OkHttp and then set on the main
 * thread, but only if the view still carries that URL as its tag. applyCardBackground draws each
 * card's gradient and shadow. A row click opens BankCardDetailActivity with the card as JSON, plus
 * the static forgetPwdUrl if one has been set.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.mybankcard.activity.BankCardDetailActivity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BankCardListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<CardInfo> items = new ArrayList<>();
    /**
     * Static, so a URL set through setForgetPwdUrl on any adapter is read by the click listener of
     * every row bound by bindItem, in all adapters.
     */
    private static String forgetPwdUrl;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public BankCardListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CardInfo> items) {
        // A null or empty list returns early, so the cards shown before stay on screen; this
        // method cannot clear the list.
        if (items == null || items.size() == 0) {
            return;
        }

        // The cards are copied into the adapter's own list, so later changes to the caller's list
        // are not seen until setItems is called again.
        this.items.clear();
        this.items.addAll(items);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public CardInfo getItemAt(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position is used as the id, so ids change whenever setItems reorders the cards.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        final CardInfo item = getItemAt(index);
        ViewHolder holder;
        // The views are looked up only when a row is first inflated, then kept in a ViewHolder
        // stored as the row's tag; recycled rows get the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tt_cj_pay_item_bank_card_layout, null);

            holder = new ViewHolder();
            holder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.tt_cj_pay_bank_card_item);
            holder.iconView = (ImageView) convertView.findViewById(R.id.tt_cj_pay_bank_card_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tt_cj_pay_bank_card_title);
            holder.quickPayIcon = (ImageView) convertView.findViewById(R.id.tt_cj_pay_quick_payment_icon);
            holder.typeView = (TextView) convertView.findViewById(R.id.tt_cj_pay_bank_card_type);
            holder.mantissaView = (TextView) convertView.findViewById(R.id.tt_cj_pay_bank_card_mantissa);
            holder.maskView = convertView.findViewById(R.id.tt_cj_pay_unable_mask_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Passes true for clickable, so tapping a list row opens the detail screen.
        bindItem(holder, item, context, true);

        return convertView;
    }

    /**
     * A cache hit sets the bitmap at once; a miss starts an async download. A failed download is
     * ignored, and the view keeps whatever it showed before. Before calling this, set the view's
     * tag to url, as bindItem does, because the downloaded bitmap is applied only while the tag
     * still equals url.
     */
    public static void loadCardIcon(final String url, final ImageView imageView) {
        final Bitmap bitmap = ImageCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Request req = new Request.Builder()
                    .url(url)
                    .build();
            NetworkClient.getInstance().getClient().newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call,
                        IOException e) {

                }

                @Override
                public void onResponse(Call call,
                        Response response) {
                    // decodeStream returns null for bytes it cannot decode, and that null is what
                    // gets cached and set on the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // The body has been read fully by now, so closing the response here frees the
                    // connection.
                    response.close();
                    ImageCache.put(url, bitmap);
                    // OkHttp runs onResponse on a background thread, and views may only be changed
                    // on the main thread, so the bitmap is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // the view may have been recycled for another card meanwhile
                            Object tag = imageView.getTag();
                            if (url.equals(tag)) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * startColor and endColor must be strings Color.parseColor accepts, or it throws
     * IllegalArgumentException. For the shadow, the text after '#' gets alpha 4c: "#3A7BFF"
     * becomes "#4c3A7BFF", about 30% opacity. This only parses when startColor has six hex digits.
     */
    public static void applyCardBackground(View cardView, final CardInfo item, Context context) {
        // A null view or card returns without drawing anything.
        if (cardView == null || item == null) {
            return;
        }

        int[] gradientArray = new int[] {
                Color.parseColor(item.startColor),
                Color.parseColor(item.endColor)
        };
        String shadowColorStr;
        // Frozen cards get a plain white shadow instead of one tinted with their start color.
        if (item.isFreezeCard) {
            shadowColorStr = "#ffffff";
        } else {
            // startColor must contain '#'. Without it, split returns a single element and index 1
            // throws ArrayIndexOutOfBoundsException.
            shadowColorStr = "#4c" + (item.startColor.split("#")[1]);
        }

        ShadowUtils.applyShadow(cardView, gradientArray,
                UiUtils.dpToPx(context, 5f), Color.parseColor(shadowColorStr),
                UiUtils.dpToPx(context, 5f), 0, 0);
    }

    public void setForgetPwdUrl(String url) {
        // A null or empty URL is ignored, so an earlier URL stays in effect for all adapters.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BankCardListAdapter.forgetPwdUrl = url;
    }

    /**
     * Static, so any screen with a ViewHolder for this row layout can bind a card; clickable
     * decides whether a tap opens the detail screen. Every branch sets both the shown and the
     * hidden state, because a recycled row still holds the values of its previous card.
     */
    public static void bindItem(ViewHolder holder, final CardInfo item, final Context context,
                                final boolean clickable) {
        if (!TextUtils.isEmpty(item.iconUrl)) {
            holder.iconView.setTag(item.iconUrl);
            loadCardIcon(item.iconUrl, holder.iconView);
        } else {
            // Clearing the tag stops a download still running for this view's previous card from
            // setting its bitmap here.
            holder.iconView.setTag(null);
            holder.iconView.setImageBitmap(null);
        }

        if (!TextUtils.isEmpty(item.frontBankCodeName)) {
            holder.titleView.setText(item.frontBankCodeName);
            holder.titleView.setVisibility(View.VISIBLE);
            // The title's max width is the screen width minus 114dp, and minus another 46dp when
            // the quick-pay icon is shown. Example: a 720px-wide screen at density 2 gives 720 -
            // 92 - 228 = 400px.
            int width = 0;
            if ("1".equals(item.quickpayMark)) {
                width = UiUtils.dpToPx(context, 46f);
            }
            holder.titleView.setMaxWidth(UiUtils.getScreenWidth(context) - width - UiUtils.dpToPx(context, 114f));
            holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.titleView.setSingleLine(true);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if ("1".equals(item.quickpayMark)) {
            holder.quickPayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.quickPayIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.cardTypeName)) {
            holder.typeView.setText(item.cardTypeName);
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setMaxWidth(UiUtils.getScreenWidth(context) - UiUtils.dpToPx(context, 114f));
            holder.typeView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.typeView.setSingleLine(true);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.cardNoMask) && item.cardNoMask.length() > 3) {
            // Shows the last four characters of the masked number, for example "**** 1234" gives
            // "1234". Strings shorter than four characters hide the view instead.
            holder.mantissaView.setText(item.cardNoMask.substring(item.cardNoMask.length() - 4, item.cardNoMask.length()));
            holder.mantissaView.setVisibility(View.VISIBLE);
        } else {
            holder.mantissaView.setVisibility(View.GONE);
        }

        if (item.isFreezeCard) {
            // The mask's background must be a GradientDrawable, or this cast throws. The color
            // #9Affffff is white at alpha 0x9A, which is about 60% opacity.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.maskView.getBackground();
            gradientDrawable.setColor(Color.parseColor("#9Affffff"));
            gradientDrawable.setCornerRadius(UiUtils.dpToPx(context, 4f));
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }

        // Each bind sets a new listener, which replaces the old one, so a recycled row opens the
        // card it now shows.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UiHelper.isClickValid() || context == null || item == null) {
                    return;
                }
                if (clickable) {
                    Intent intent = new Intent(context, BankCardDetailActivity.class);
                    // The card travels as a JSON string. The forget-password URL is added only
                    // when one has been set.
                    intent.putExtra("TTCJPayKeyBankCardParams", item.toJsonString());
                    if (!TextUtils.isEmpty(forgetPwdUrl)) {
                        intent.putExtra("TTCJPayKeyForgetPwdH5UrlParams", forgetPwdUrl);
                    }
                    context.startActivity(intent);
                    // The transition animation needs an Activity, so it is skipped for any other
                    // Context.
                    if (context instanceof Activity) {
                        PayUtils.setActivityAddAnimation((Activity) context);
                    }
                }
            }
        });

        // Runs last; it throws if the card's color strings cannot be parsed.
        applyCardBackground(holder.cardLayout, item, context);
    }

    /**
     * The fields are filled once in getView. They are public so that bindItem can be given a
     * holder built elsewhere.
     */
    public static class ViewHolder {
        public RelativeLayout cardLayout;
        public ImageView iconView;
        public TextView titleView;
        public ImageView quickPayIcon;
        public TextView typeView;
        public TextView mantissaView;
        public View maskView;
    }
}
