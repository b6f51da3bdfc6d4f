/*
 * Lists supported banks by inflating one row per bank into a container, each row showing an icon
 * and the display name with a suffix. Icons go through the static loadBankIcon, which other
 * holders also call. It uses a bitmap from ImageCache when one exists. Otherwise it fetches the
 * URL asynchronously with the shared OkHttp client, decodes the image on the callback thread,
 * caches it under the URL and posts it to the main thread.
 */
package g.channel.union;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

/**
 * 支持银行列表holder
 */

public class BankListHolder extends ViewWrapper {

    private LinearLayout bankListContainer;
    public BankListHolder(View itemView) {
        super(itemView);

        initView(itemView);
    }

    private void initView(View rootView) {
        bankListContainer = rootView.findViewById(R.id.root_view_view_pager);
    }

    /**
     * A null or empty list is a no-op. Rows are appended without removing existing children, and
     * suffix is added after each display name.
     */
    public void bindBankList(List<BankListResponse.Bank> bankList,String suffix) {
        if (bankList == null || bankList.isEmpty()) {
            return;
        }

        for (BankListResponse.Bank bank : bankList) {
            // Inflated with attachToRoot false so the row can be adjusted before the explicit
            // addView below.
            View bankItemView = LayoutInflater.from(getContext()).inflate(R.layout.tt_cj_pay_support_bank_item, bankListContainer, false);
            ImageView logoView = bankItemView.findViewById(R.id.iv_bank_icon);

            loadBankIcon(bank.iconUrl, logoView);

            TextView bankNameView = bankItemView.findViewById(R.id.tv_bank_name);
            bankNameView.setText(bank.displayName + suffix);

            // Hides the divider on the last row; with 3 banks, only index 2 equals size - 1.
            if (bankList.indexOf(bank) == bankList.size() - 1) {
                bankItemView.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
            }

            bankListContainer.addView(bankItemView);
        }
    }

    public static void loadBankIcon(final String url, final ImageView imageView) {
        // The cache is consulted before the URL is checked, so a cached entry is used whatever the
        // URL value.
        Bitmap cacheData = ImageCache.get(url);

        if (cacheData != null) {
            if (imageView != null) {
                imageView.setImageBitmap(cacheData);
            }
        } else {
            // With no cached bitmap and no URL, the view keeps whatever image it already had.
            if (url == null || url.isEmpty()) {
                return;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            NetworkClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call okHttp3Call, IOException e) {
                }

                @Override
                public void onResponse(final Call okHttp3Call, Response response) {
                    final Bitmap bitmap;
                    try {
                        // The response is closed in finally even if decoding throws. A null result
                        // from decodeStream is still cached and set on the view.
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.close();
                    }
                    ImageCache.put(url, bitmap);

                    // Posted to the main looper because the callback runs off the UI thread and
                    // views must be updated on it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

}
