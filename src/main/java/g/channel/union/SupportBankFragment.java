/*
 * Shows the supported bank cards as up to two swipeable pages, credit and debit, with custom tabs
 * when both pages exist. The list comes from the activity intent under "param_support_bank" when
 * present. Otherwise it comes from a CashierApi query whose reply, success or failure alike, is
 * parsed and shown only when its code is "MB0000". showBankLists fills the shared pagers list,
 * which BankPagerAdapter reads for its count and views. It builds tabs only when two pages result.
 * Selecting a tab restyles its custom view, logs an event and, inside
 * BindCardSupportedBankListActivity, toggles that activity's title bar.
 */
package g.channel.union;

import java.util.Map;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardSupportedBankListActivity;
import android.support.design.widget.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SupportBankFragment extends BaseNetworkFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Set in showBankLists only when both credit and debit pages are shown.
     */
    public String[] tabTitles;
    /**
     * Page order for the adapter, with credit before debit when both are added; tabTexts and
     * tabIndicators are indexed by tab position to match it.
     */
    public List<BankListHolder> pagers = new ArrayList<>();
    public List<TextView> tabTexts = new ArrayList<>();
    public List<View> tabIndicators = new ArrayList<>();
    private BankListHolder debitPager;
    private BankListHolder creditPager;
    private BankPagerAdapter pagerAdapter;

    private CashierApi bankListRequest;
    private BankListResponse supportBankInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_support_bank_layout;
    }

    @Override
    protected void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        // Left null when there is no activity or intent, which makes initContent request the list
        // instead.
        if(getActivity() != null) {
            if(getActivity().getIntent() != null) {
                this.supportBankInfo = (BankListResponse) getActivity().getIntent().getSerializableExtra("param_support_bank");
            }
        }
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        titleView.setText(getString(R.string.tt_cj_pay_supported_bank_card_list));

        // Both holders inflate the same page layout and differ only in the list bound to them
        // later.
        debitPager = new BankListHolder(View.inflate(getContext(), R.layout.tt_cj_pay_support_bank_pager_root, null));
        creditPager = new BankListHolder(View.inflate(getContext(), R.layout.tt_cj_pay_support_bank_pager_root, null));

        pagerAdapter = new BankPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        if (this.supportBankInfo != null) {
            // Bank list was passed in by the caller, no request needed
            showBankLists(this.supportBankInfo);
        } else {
            this.requestBankList();
        }
        // The impression event is logged whether the list came from the intent or is still being
        // requested.
        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_support_banklist_page_imp", null);
    }

    @Override
    protected void setListeners(View view) {
    }

    private void setupTabs() {
        // Exactly two tabs are built, because setupTabs runs only when pagers holds both pages.
        // Tab 0 starts bold with its indicator visible, matching the first page.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.newTab();

            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tt_cj_pay_custom_tab_item_layout, null);
            TextView tabText = (TextView) tabView.findViewById(R.id.tab_item_text);
            View tabIndicator = tabView.findViewById(R.id.tab_item_indicator);

            tabText.setText(tabTitles[i]);

            if (i == 0) {
                tabText.setTypeface(null, Typeface.BOLD);
                tabIndicator.setVisibility(View.VISIBLE);
            }

            tabTexts.add(tabText);
            tabIndicators.add(tabIndicator);

            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View currentView = tab.getCustomView();
                if (currentView == null) {
                    return;
                }
                // The position indexes the lists filled above, so tab 0 maps to the credit page's
                // text and indicator.
                tabTexts.get(tab.getPosition()).setTypeface(null,Typeface.BOLD);
                tabIndicators.get(tab.getPosition()).setVisibility(View.VISIBLE);
                // Only inside that activity does tab 0 show the title bar and tab 1 hide it; both
                // log the click with tab_name "0" or "1".
                if (getActivity() instanceof BindCardSupportedBankListActivity) {
                    if (tab.getPosition() == 0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("tab_name", "0");
                        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_support_banklist_page_tab_click", params);
                        ((BindCardSupportedBankListActivity) getActivity()).setTitleBarVisible(true);
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("tab_name", "1");
                        ((BindCardSupportedBankListActivity) getActivity()).setTitleBarVisible(false);
                        BindCardEventUtils.uploadBindPhoneEvent(getContext(), "wallet_addbcard_first_page_support_banklist_page_tab_click", params);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View currentView = tab.getCustomView();
                if (currentView == null) {
                    return;
                }
                tabTexts.get(tab.getPosition()).setTypeface(null,Typeface.NORMAL);
                tabIndicators.get(tab.getPosition()).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Keep the tab layout and the view pager in sync in both directions
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    private void requestBankList() {
        RequestCallback bankListCallback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleBankListResponse(jsonObject);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                // Failure replies go through the same parser, so a failed query shows nothing
                // unless its code is "MB0000".
                handleBankListResponse(jsonObject);
            }
        };
        this.bankListRequest = new CashierApi();
        String chooseBusiness = "";
        // An empty business value is sent unless the flow started from a withdraw page, in which
        // case "01" is sent.
        if (BindCardRouter.sourceType == BindCardRouter.WITHDRAW_PAGE || BindCardRouter.sourceType == BindCardRouter.WITHDRAW_CREATE_PAGE) {
            chooseBusiness = "01";
        }
        this.bankListRequest.querySupportBank(bankListCallback, chooseBusiness);
    }

    private void handleBankListResponse(JSONObject jsonObject) {
        BankListResponse response = new BankListResponse(jsonObject);
        if (response.isCode("MB0000")) {
            this.showBankLists(response);
        }
    }

    private void showBankLists(BankListResponse response) {
        // The reply can arrive after the fragment is detached, and getString and the view updates
        // need it attached.
        if(!this.isAdded()) {
            return;
        }
        if (response.creditBanks != null && !response.creditBanks.isEmpty()) {
            pagers.add(creditPager);
            if(creditPager != null) {
                String bankTitle = "";
                if(getContext() != null) {
                    // A page gets a heading only when hasBanks() is false; when it is true, or
                    // when there is no context, the title is empty.
                    bankTitle = response.hasBanks() ? "" : getContext().getString(R.string.tt_cj_pay_credit_card);
                }
                creditPager.bindBankList(response.creditBanks, bankTitle);
            }
        }
        if (response.debitBanks != null && !response.debitBanks.isEmpty()) {
            pagers.add(debitPager);
            if(debitPager != null) {
                String bankTitle = "";
                if(getContext() != null) {
                    bankTitle = response.hasBanks() ? "" : getContext().getString(R.string.tt_cj_pay_debit_card);
                }
                debitPager.bindBankList(response.debitBanks, bankTitle);
            }
        }

        // With both lists non-empty, pagers becomes [credit, debit] and the tabs show. With only
        // debit non-empty, it becomes [debit], the tabs are hidden and one page remains.
        if (pagers.size() == 2) {
            tabTitles = new String[]{getString(R.string.tt_cj_pay_credit_card), getString(R.string.tt_cj_pay_debit_card)};
            tabLayout.setVisibility(View.VISIBLE);
            setupTabs();
        } else {
            tabLayout.setVisibility(View.GONE);
        }


        // Needed because pagers grew after the adapter was set; without it the ViewPager keeps its
        // old page count.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the fragment's reference to the request object.
        this.bankListRequest = null;
    }

    class BankPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The holder's root view is both added and returned as the page key, so
            // isViewFromObject can compare by identity and destroyItem can remove it directly.
            container.addView(pagers.get(position).getRootView());
            return pagers.get(position).getRootView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
