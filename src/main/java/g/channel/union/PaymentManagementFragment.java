/*
 * Full-screen payment management page that shows a fixed list of PayConfigItem rows through
 * PaymentManagementAdapter. bindViews attaches the adapter to the list while the root view is
 * hidden. initData calls loadItems, which fills the adapter through buildItems and then reveals
 * the page. The busy flag is kept in interactive and passed on to BindCardActivity.
 */
package g.channel.union;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.util.ArrayList;

public class PaymentManagementFragment extends BaseIntentFragment {
    private LinearLayout rootView;
    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    private PaymentManagementAdapter adapter;
    private TTCJPayTextLoadingView loadingView;

    private ArrayList<PayConfigItem> items = new ArrayList<>();
    /**
     * Stores the value given to setBusy and is what isBusy returns.
     */
    private volatile boolean interactive = false;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_full_screen_payment_management_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.tt_cj_pay_payment_management_root_view);
        // Hidden until loadItems calls onVisibilityChanged to show it.
        this.rootView.setVisibility(View.GONE);

        backView = rootView.findViewById(R.id.tt_cj_pay_back_view);
        backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);

        titleView = rootView.findViewById(R.id.tt_cj_pay_title_view);
        titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_payment_management));
        listView = rootView.findViewById(R.id.tt_cj_pay_payment_management_listview);
        // The adapter is created here, so bindViews must run before initData. Otherwise buildItems
        // would call setItems on a null adapter.
        adapter = new PaymentManagementAdapter(getActivity());
        listView.setAdapter(adapter);

        loadingView = rootView.findViewById(R.id.tt_cj_pay_loading_view);
    }

    @Override
    protected void initData() {
        loadItems(false);
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Fills the rows first and then shows the page. initData, the only caller, passes false, so
     * the page appears without animation.
     */
    private void loadItems(boolean animate) {
        buildItems();
        onVisibilityChanged(animate, true);
    }

    @Override
    protected void setListeners(View rootView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean animate, final boolean show) {
        if (getActivity() == null) {
            return;
        }
        if (animate) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, show, getActivity(), PayUtils.createEmptyLoading(show, getActivity()));
                }
            });
        } else {
            // Only the non-animated show calls UiUtils.setPageFlag. The animated path does not.
            if (show) {
                UiUtils.setPageFlag(-1, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isBusy() {
        return interactive;
    }

    @Override
    public void setBusy(boolean hidden) {
        this.interactive = hidden;
        if (getActivity() != null) {
            ((BindCardActivity) getActivity()).onChanged(!hidden);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean networkState) {

    }

    /**
     * leftText is the left label, rightText the right text, and url the URL opened on tap.
     * dividerHeight is in dp: 0 hides the divider, 1 gives the thin line,
     * and other values give a gray band. For example, 12f puts a 12 dp gap after the third row.
     * The last row uses 0, so nothing is drawn below the list.
     */
    private void buildItems() {
        PayConfigItem item0 = new PayConfigItem();
        item0.leftText = "实名认证";
        item0.rightText = "已认证";
        item0.url = "https://";
        item0.dividerHeight = 1.0f;

        PayConfigItem item1 = new PayConfigItem();
        item1.leftText = "交易记录";
        item1.rightText = "";
        item1.url = "https://";
        item1.dividerHeight = 1.0f;

        PayConfigItem item2 = new PayConfigItem();
        item2.leftText = "常见问题";
        item2.rightText = "";
        item2.url = "https://";
        item2.dividerHeight = 12f;

        PayConfigItem last0 = new PayConfigItem();
        last0.leftText = "实名认证";
        last0.rightText = "已认证";
        last0.url = "https://";
        last0.dividerHeight = 1.0f;

        PayConfigItem last1 = new PayConfigItem();
        last1.leftText = "交易记录";
        last1.rightText = "";
        last1.url = "https://";
        last1.dividerHeight = 1f;

        PayConfigItem last2 = new PayConfigItem();
        last2.leftText = "常见问题";
        last2.rightText = "";
        last2.url = "https://";
        last2.dividerHeight = 0f;

        // Clearing the list first keeps repeated calls from adding the rows twice. setItems then
        // copies them into the adapter's own list, and since the list holds six rows it is never
        // ignored as empty.
        items.clear();
        items.add(item0);
        items.add(item1);
        items.add(item2);
        items.add(last0);
        items.add(last1);
        items.add(last2);
        adapter.setItems(items);
    }
}
