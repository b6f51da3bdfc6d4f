/*
 * Shows the outcome of a withdrawal in an amount section, a progress section and an into-account
 * section, plus a carousel of banners built from the result's discount items. The first result
 * arrives as a serializable extra in the hosting activity's intent. The error view's refresh
 * listener queries the trade again by its trade number and passes the reply to
 * handleQueryResponse. Whenever a result is displayed, its trade status sets the cashier result
 * code and analytics events go to the cashier observer. The done text reports the status of the
 * last shown result before going back.
 */
package g.channel.union;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.ttcjpaysdk.view.TTCJPayNewAdBannerCarouselView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawResultFragment extends BaseIntentFragment {

    private ImageView backView;
    private TextView titleView;
    private TextView rightTextView;
    private FrameLayout mLoadingLayout;
    private ScrollView contentView;
    private NetworkErrorView networkErrorView;
    private AmountViewHolder amountSection;
    private ProgressViewHolder progressSection;
    private IntoAccountViewHolder intoAccountSection;
    private TTCJPayNewAdBannerCarouselView bannerView;

    /**
     * Set only by showResult. It stays null until a result is displayed, and the done click skips
     * its report while it is null.
     */
    private WithdrawQueryResponse resultBean;
    private String tradeNo;
    /**
     * Counts banner impressions that mapped to a real item over the fragment's life. It is never
     * reset, and it feeds order_number and is_first in banner events.
     */
    private int bannerShowCount = 0;

    @Override
    protected int getLayoutId() {
        return g.channel.union.R.layout.tt_cj_pay_fragment_withdraw_result_layout;
    }

    @Override
    protected void bindViews(View view) {
        backView = view.findViewById(g.channel.union.R.id.tt_cj_pay_back_view);
        titleView = view.findViewById(g.channel.union.R.id.tt_cj_pay_title_view);
        rightTextView = view.findViewById(g.channel.union.R.id.tt_cj_pay_right_text_view);
        mLoadingLayout = view.findViewById(g.channel.union.R.id.tt_cj_pay_withdraw_result_loading);
        contentView = view.findViewById(g.channel.union.R.id.tt_cj_pay_withdraw_result_content);
        networkErrorView = new NetworkErrorView(view.findViewById(g.channel.union.R.id.tt_cj_pay_view_network_error_root));
        amountSection = new AmountViewHolder(view.findViewById(g.channel.union.R.id.tt_cj_pay_withdraw_result_amount_layout));
        progressSection = new ProgressViewHolder(view.findViewById(g.channel.union.R.id.tt_cj_pay_withdraw_result_progress_layout));
        intoAccountSection = new IntoAccountViewHolder(view.findViewById(g.channel.union.R.id.tt_cj_pay_withdraw_result_into_account_layout));
        bannerView = view.findViewById(g.channel.union.R.id.tt_cj_pay_bottom_banner_view);
        bannerView.setAutoPlay(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // Keeps the banner at 88 high per 375 wide using integer math; for example, a 1080 px wide
        // screen gives 1080*88/375 = 253 px. The layout params object is changed in place.
        params.height = UiUtils.getScreenWidth(getActivity()) * 88 / 375;
    }

    private void showErrorState(boolean needRetry) {
        contentView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        networkErrorView.show();
        networkErrorView.showError(needRetry);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        networkErrorView.hide();
    }

    /**
     * Returns early when the result has no discount items, so listeners and images set by an
     * earlier call stay in place.
     */
    private void renderBanners(final WithdrawQueryResponse result) {
        if (result == null || result.discountInfo == null || result.discountInfo.items == null || result.discountInfo.items.size() <= 0) {
            return;
        }
        List<String> imageUrls = new ArrayList<>();
        List<Integer> timeList = new ArrayList<>();
        for (DeskConfig.ConfigEntry item : result.discountInfo.items) {
            imageUrls.add(item.name);
            // Each item's entryType is treated as seconds; for example, 3 becomes 3000 ms of
            // display time for that banner.
            timeList.add(item.entryType * 1000); // 秒转毫秒
        }
        bannerView.setOnItemClickListener(new TTCJPayNewAdBannerCarouselView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions are turned into item indexes by subtracting one, so position 1 is the
                // first item. Positions outside the item range are ignored.
                int index = position - 1;
                if (index < 0 || index >= result.discountInfo.items.size()) {
                    return;
                }
                String openUrl = result.discountInfo.items.get(index).url;
                String schema = result.discountInfo.items.get(index).description;
                String bannerUrl = result.discountInfo.items.get(index).name;
                // description is passed as the scheme and url as the page address, and the click
                // is reported after the page is opened.
                SchemeOpener.openPage(mContext, schema, openUrl);
                reportBannerClick(bannerUrl, openUrl);
            }
        });
        bannerView.setOnItemShowListener(new TTCJPayNewAdBannerCarouselView.ItemShowListener() {
            @Override
            public void onItemShow(int position) {
                int index = position - 1;
                if (index < 0 || index >= result.discountInfo.items.size()) {
                    return;
                }
                // Counted before reporting, so the first impression reports order_number 1 and
                // is_first 1.
                bannerShowCount++;
                String openUrl = result.discountInfo.items.get(index).url;
                String bannerUrl = result.discountInfo.items.get(index).name;
                reportBannerImp(bannerUrl, openUrl);
            }
        });

        // timeList and imageUrls follow the items' order, so each time matches its image.
        bannerView.setAutoPlayTimes(timeList);
        bannerView.setNetImage(imageUrls);
        bannerView.start();
    }

    @Override
    protected void initData() {
        // Without the result extra, the error view is shown with false. With the extra, the result
        // is shown only when needsVerification is true, and otherwise the error view gets true.
        // The trade number is read in every case for later queries.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("PARAM_RESULT_BEAN")) {
            WithdrawQueryResponse result = (WithdrawQueryResponse) getActivity().getIntent().getSerializableExtra("PARAM_RESULT_BEAN");
            if (result.needsVerification) {
                showResult(result);
                rightTextView.setVisibility(View.VISIBLE);
            } else {
                showErrorState(true);
                rightTextView.setVisibility(View.GONE);
            }
        } else {
            showErrorState(false);
        }
        tradeNo = getStringParam("PARAM_TRADE_NO");
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        titleView.setText(g.channel.union.R.string.tt_cj_pay_withdraw_result_progress_apply);
        rightTextView.setText(g.channel.union.R.string.tt_cj_pay_result_completed_tip);
        // The loading layout is shown only while a refresh query runs.
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners(View view) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report uses the last shown result's status, and then the activity handles
                // back just as the back arrow does.
                if (getActivity() != null) {
                    if (resultBean != null) {
                        String status = mapStatusText(resultBean.tradeStatus);
                        reportDoneClick(status);
                    }
                    getActivity().onBackPressed();
                }
            }
        });
        networkErrorView.setRefreshListener(new NetworkErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                mLoadingLayout.setVisibility(View.VISIBLE);
                // Queries with the trade number read in initData, and with the cashier's process
                // info when cash desk info exists, otherwise null.
                WithdrawQuery.query(getActivity(), tradeNo, CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.processInfo : null, true, new WithdrawQuery.QueryCallback() {
                    @Override
                    public void onResult(JSONObject ret) {
                        handleQueryResponse(ret);
                    }
                });
            }
        });
    }

    /**
     * Ignored when no activity is attached, and the host must be a SingleFragmentActivity2 or the
     * cast throws. A reply with error_code shows the error view with false and sets result code
     * 202. Otherwise, CD0000 displays the result. CD0001 sets code 108, notifies the pay callback
     * and finishes all pages. Any other code toasts the message when present and shows the error
     * view with true.
     */
    private void handleQueryResponse(JSONObject ret) {
        if (getActivity() == null) {
            return;
        }
        ((SingleFragmentActivity2) getActivity()).setBusy(false);
        mLoadingLayout.setVisibility(View.GONE);
        // Made visible first; showErrorState hides it again on the error paths.
        rightTextView.setVisibility(View.VISIBLE);
        if (ret.has("error_code")) {
            showErrorState(false);
            CashierManager.getInstance().setResultCode(202);
        } else {
            showContent();
            WithdrawQueryResponse response = WithdrawResponseParser.parseWithdrawQuery(ret);
            if ("CD0000".equals(response.code)) {
                if (getActivity() != null) {
                    ((SingleFragmentActivity2) getActivity()).setBusy(false);
                    showResult(response);
                }
            } else { // error
                if ("CD0001".equals(response.code)) { // 不弹toast
                    if (CashierManager.getInstance() != null) {
                        CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                    }
                    PayUtils.finishAllPages(getActivity());
                } else {
                    if (!TextUtils.isEmpty(response.msg)) {
                        UiUtils.showToast(mContext, response.msg, 1);
                    }
                    showErrorState(true);
                }
                // Runs after the CD0001 path has already notified with 108, so the code left
                // afterwards on both non-success paths is 202.
                CashierManager.getInstance().setResultCode(202);
            }
        }
    }

    /**
     * Binds all three sections, replaces the banners when the result has items, then reports the
     * progress impression and sets the result code.
     */
    private void showResult(WithdrawQueryResponse response) {
        resultBean = response;
        amountSection.bind(response);
        progressSection.bind(response);
        intoAccountSection.bind(response);
        renderBanners(response);
        String status = mapStatusText(response.tradeStatus);
        reportProgressImp(status, response.failMsg);
        reportResultStatus(response);
    }

    private void reportResultStatus(WithdrawQueryResponse response) {
        if (response == null || CashierManager.getInstance() == null) {
            return;
        }
        // Statuses not listed leave the result code unchanged.
        switch (response.tradeStatus) {
            case "PROCESSING":
            case "REVIEWING":
                CashierManager.getInstance().setResultCode(201);
                break;
            case "SUCCESS":
                CashierManager.getInstance().setResultCode(200);
                break;
            case "INIT":
            case "FAIL":
            case "REEXCHANGE":
            case "CLOSED":
            case "TIMEOUT":
                CashierManager.getInstance().setResultCode(202);
                break;
        }

    }

    /**
     * Five failure statuses share one label, and any other status yields an empty string.
     */
    private String mapStatusText(String tradeStatus) {
        switch (tradeStatus) {
            case "PROCESSING":
                return "处理中";
            case "SUCCESS":
                return "到账成功";
            case "REEXCHANGE":
            case "CLOSED":
            case "TIMEOUT":
            case "INIT":
            case "FAIL":
                return "提现失败";
            case "REVIEWING":
                return "审核中";
        }
        return "";
    }

    /**
     * status is put even when no observer exists, and reason_type carries the result's failMsg.
     */
    private void reportProgressImp(String status, String reasonType) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("status", status);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            params.put("reason_type", reasonType);
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_progress_imp", params);
        }
    }

    private void reportDoneClick(String status) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("status", status);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_progress_donebutton_click", params);
        }
    }

    private void reportBannerImp(String bannerUrl, String openUrl) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        fillBannerParams(bannerUrl, openUrl, params);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_banner_imp", params);
        }
    }

    private void reportBannerClick(String bannerUrl, String openUrl) {
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        fillBannerParams(bannerUrl, openUrl, params);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_banner_click", params);
        }
    }

    /**
     * Uses the impression count so far. For example, after two impressions a click reports
     * order_number 2 and is_first 0, while a count of 0 or 1 reports is_first 1.
     */
    private void fillBannerParams(String bannerUrl, String openUrl, Map<String, String> params) {
        params.put("link_url", openUrl);
        params.put("banner_url", bannerUrl);
        params.put("page_type", "progress");
        params.put("order_number", String.valueOf(bannerShowCount));
        if (bannerShowCount <= 1) {
            params.put("is_first", "1");
        } else {
            params.put("is_first", "0");
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean fromUser) {

    }

    @Override
    public void onNetworkStateChanged(boolean available) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerView != null) {
            bannerView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerView != null) {
            bannerView.stop();
        }
    }
}
