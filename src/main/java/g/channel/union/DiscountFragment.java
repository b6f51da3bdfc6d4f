/*
 * Full-screen page listing the cashier's available discounts. When the views bind, it copies the
 * discount list from the shared cash-desk info into a local list, gives a DiscountAdapter to the
 * ListView and lets the adapter load its rows. The adapter reports a changed selection back into
 * the local list. It reports a confirmed choice by clicking the back arrow, which leaves the page
 * through the activity's back handling.
 */
package g.channel.union;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;

import java.util.ArrayList;
import java.util.List;

public class DiscountFragment extends BaseIntentFragment {

    private LinearLayout rootView;
    private ImageView backButton;
    private ListView listView;

    private DiscountAdapter discountAdapter;

    /**
     * Local copy of the discounts, refreshed on each bindViews and replaced whenever the adapter
     * reports a non-empty selection.
     */
    private ArrayList<TTCJPayDiscount> discounts = new ArrayList<TTCJPayDiscount>();


    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_payment_full_screen_discount_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View view) {
        discounts.clear();
        // Expects CashierManager.cashDeskInfo and its discountInfo to be populated before the
        // page's views are bound; clearing first keeps a re-bind from duplicating entries.
        discounts.addAll(CashierManager.cashDeskInfo.discountInfo.discounts);

        rootView = view.findViewById(R.id.tt_cj_pay_payment_discount_root_view);
        backButton = view.findViewById(R.id.tt_cj_pay_back_view);
        listView = view.findViewById(R.id.tt_cj_pay_discount_listview);

        discountAdapter = new DiscountAdapter(mContext);
        discountAdapter.setSelectListener(new DiscountAdapter.DiscountSelectListener() {
            @Override
            public void onDiscountsChanged(List<TTCJPayDiscount> discounts) {
                // A null or empty list leaves the previous contents untouched.
                if (discounts != null && discounts.size() > 0) {
                    DiscountFragment.this.discounts.clear();
                    for (TTCJPayDiscount discount : discounts) {
                        DiscountFragment.this.discounts.add(discount);
                    }
                }
            }

            @Override
            public void onDiscountChecked() {
                //回到上个界面
                if (backButton != null) {
                    backButton.performClick();
                }
            }
        });
        listView.setAdapter(discountAdapter);
        discountAdapter.loadDiscounts();

    }

    @Override
    protected void setListeners(View view) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

    }

    @Override
    public void onVisibilityChanged(boolean animated, final boolean visible) {
        if (getActivity() == null) {
            return;
        }
        if (animated) {
            // Deferred with post so the animation runs on a later turn of the UI message queue
            // rather than inside this callback.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, visible, getActivity(), PayUtils.createEmptyLoading(visible, getActivity()));
                }
            });
        } else {
            if (visible) {
                // Without animation, showing applies window mode 5 before making the root visible,
                // while hiding only sets it GONE.
                UiUtils.applyWindowMode(5, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) {

    }
}
