/*
 * Shows the user's bank cards in a full-screen list, or an empty-state layout when none come back.
 * Each load first renders any cached user-info response found in WithdrawPrefs. The cache key is
 * built from the uid argument or the last known uid. The load then always asks the gateway for
 * fresh data, parses the reply into userInfo and binds it to the list (active cards, then frozen
 * ones) or to the empty layout. The loading view, the click mask and the busy flag sent to the
 * host BindCardActivity are shared by the refresh path and the add-card flow. While addingCard is
 * set, refresh handlers leave the loader and mask alone.
 */
package g.channel.union;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.view.TTCJPayRoundCornerImageView;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListFragment extends BaseIntentFragment {
    private FrameLayout footerLayout;
    private FrameLayout footerContainer;
    private LinearLayout rootLayout;
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private View clickMask;
    /**
     * Backing list for the adapter, cleared and refilled in place by showCards and showEmpty. Its
     * size drives the footer height estimate and the card_number event parameter.
     */
    private ArrayList<CardInfo> cards = new ArrayList<>();
    private TextView addCardButton;
    private View addCardButtonShadow;
    private BankCardListAdapter adapter;
    private TextView commonProblemView;
    private PayDialog dialog;
    /**
     * Value returned by isBusy. It is written only through setBusy, which also notifies the host
     * activity.
     */
    private volatile boolean loading = false;
    private RelativeLayout emptyLayout;
    private TextView emptyCommonProblemView;
    private View addCardShadow;
    private View addCardStroke;
    private TTCJPayRoundCornerImageView roundAddButton;
    private TTCJPayTextLoadingView loadingView;
    /**
     * Last parsed user-info response, from cache or network. Its uid feeds the cache key on the
     * next load, and while it is null the add-card click only rolls back the UI state it raised.
     */
    private PaymentManagementInfo userInfo;
    private RequestCall requestTask;
    /**
     * Set at the start of loadCards and cleared only once a cached response has been bound. While
     * it stays set, request failures and non-success codes without a message replace the page with
     * the network error view instead of just clearing busy.
     */
    private boolean refreshing = false;
    private ViewGroup fullScreenContent;
    private NetworkErrorView networkErrorView;
    /**
     * Uid read from the fragment arguments. When it is not empty it takes precedence over
     * userInfo's uid in the cache key.
     */
    private String uidParam = "";
    /**
     * Set by onResume before loading and cleared by the request callbacks. A resume that arrives
     * while a request is still pending therefore starts no second load.
     */
    private volatile boolean loadPending = false;
    /**
     * Incremented after the load in onResume, so the first refresh sees 0 and does not show the
     * click mask.
     */
    private int resumeCount;
    /**
     * Set while the bind-card flow started from this page is running. The response handler then
     * keeps the loader and mask visible.
     */
    private boolean addingCard = false;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_full_screen_bank_card_layout;
    }

    @Override
    protected void bindViews(View view) {
        // Read before any view lookup, because loadCards needs it for the cache key.
        this.uidParam = getStringParam("TTCJPayKeyBankCardUidParams");
        this.rootLayout = (LinearLayout) view.findViewById(R.id.tt_cj_pay_bank_card_root_view);
        // The root stays hidden until onVisibilityChanged shows it or animates it in.
        this.rootLayout.setVisibility(View.GONE);
        this.backButton = (ImageView) view.findViewById(R.id.tt_cj_pay_back_view);
        this.titleView = (TextView) view.findViewById(R.id.tt_cj_pay_title_view);
        this.titleView.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_my_bank_cards));
        this.listView = (ListView) view.findViewById(R.id.tt_cj_pay_bank_card_listview);
        this.adapter = new BankCardListAdapter(this.getActivity());
        // Inflated without a parent. Only its inner FrameLayout becomes the list footer, and it
        // stays GONE until updateFooter has placed it.
        View footer =
                this.getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_bank_card_footer_layout,
                        null);
        this.footerLayout =
                (FrameLayout) footer.findViewById(R.id.tt_cj_pay_bank_card_footer_layout);
        this.footerLayout.setVisibility(View.GONE);
        this.footerContainer =
                (FrameLayout) footer.findViewById(R.id.tt_cj_pay_bank_card_footer_container);
        // A no-op listener makes the container clickable, so taps on empty footer space are
        // consumed there.
        this.footerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        this.addCardButton =
                (TextView) footer.findViewById(R.id.tt_cj_pay_add_bank_card_btn);
        this.addCardButtonShadow =
                footer.findViewById(R.id.tt_cj_pay_add_bank_card_btn_shadow);
        this.addCardButtonShadow.setVisibility(View.GONE);
        this.commonProblemView =
                (TextView) footer.findViewById(R.id.tt_cj_pay_common_problem);
        this.emptyCommonProblemView =
                (TextView) view.findViewById(R.id.tt_cj_pay_empty_bank_card_common_problem);
        this.listView.addFooterView(this.footerLayout);
        this.loadingView =
                (TTCJPayTextLoadingView) view.findViewById(R.id.tt_cj_pay_loading_view);
        this.clickMask = view.findViewById(R.id.view_click);
        this.clickMask.setVisibility(View.GONE);
        // When visible, the mask's no-op listener absorbs touches aimed at the views beneath it
        // during loading or card binding.
        this.clickMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        this.emptyLayout = (RelativeLayout) view.findViewById(R.id.tt_cj_pay_empty_bank_card_layout);
        this.addCardShadow = view.findViewById(R.id.tt_cj_pay_add_bank_card_shadow);
        this.addCardStroke = view.findViewById(R.id.tt_cj_pay_add_bank_card_stroke);
        this.roundAddButton =
                (TTCJPayRoundCornerImageView) view.findViewById(R.id.tt_cj_pay_round_add_bank_card_btn);
        this.listView.setAdapter(this.adapter);
        this.fullScreenContent =
                (ViewGroup) view.findViewById(R.id.tt_cj_pay_full_screen_bank_content);
        this.networkErrorView =
                new NetworkErrorView(view.findViewById(R.id.tt_cj_pay_view_network_error_root));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any user-info call still in flight from requestUserInfo.
        if (this.requestTask != null) {
            this.requestTask.cancel();
        }

    }

    @Override
    protected void setListeners(View view) {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

            }
        });
        // The footer button, the round empty-state button and its stroke all lead to
        // onAddCardClicked.
        this.addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddCardClicked();
            }
        });
        // Both FAQ links delegate to the host, and this cast requires it to be a BindCardActivity.
        this.commonProblemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getActivity() != null) {
                    ((BindCardActivity) getActivity()).openFaq();
                }

            }
        });
        this.emptyCommonProblemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getActivity() != null) {
                    ((BindCardActivity) getActivity()).openFaq();
                }

            }
        });
        this.roundAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCardClicked();
            }
        });
        this.addCardStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCardClicked();
            }
        });
        // Retry shows the loader and asks the network again, without re-reading the cache.
        this.networkErrorView.setRefreshListener(new NetworkErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadingView.show();
                refreshCards();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loadPending guard stops repeated resumes from stacking requests. onHiddenChanged has
        // no such guard.
        if (!this.loadPending) {
            this.loadPending = true;
            this.loadCards(false);
        }
        ++this.resumeCount;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // Reloads each time the fragment is shown again, using a non-animated load.
        this.loadCards(false);
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
    }

    @Override
    public void onVisibilityChanged(final boolean isCreate, final boolean isVisible) {
        if (getActivity() != null) {
            // On creation the root is animated on the next message-queue pass via post. Later
            // calls just toggle its visibility.
            if (isCreate) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.animateView(rootLayout, isVisible, getActivity(), PayUtils.createEmptyLoading(isVisible, getActivity()));
                    }
                });
            } else if (isVisible) {
                rootLayout.setVisibility(View.VISIBLE);
            } else {
                rootLayout.setVisibility(View.GONE);
            }

        }
    }

    private void showNetworkError() {
        // Clears busy and hides the content, mask and loader before the error view appears.
        // hideNetworkError restores the content when a later response is handled.
        setBusy(false);
        fullScreenContent.setVisibility(View.GONE);
        clickMask.setVisibility(View.GONE);
        loadingView.hide();
        networkErrorView.show();
    }

    private void hideNetworkError() {
        fullScreenContent.setVisibility(View.VISIBLE);
        networkErrorView.hide();
    }

    /**
     * Paints cached data first, then always refreshes from the network. Example: with uidParam
     * "42" the key is the prefix followed by 42. With uidParam empty it ends in userInfo's uid, or
     * in nothing before any response has been parsed.
     */
    public void loadCards(boolean isAnimated) {
        // isAnimated is passed as isCreate, so only an animated load runs the entry animation. A
        // plain load just makes the root visible.
        this.onVisibilityChanged(isAnimated, true);
        String uid = this.userInfo == null ? "" : this.userInfo.userInfo.uid;
        String userInfoResponseKey =
                "tt_cj_pay_payment_management_user_info_response" + (!TextUtils.isEmpty(this.uidParam) ?
                        this.uidParam : uid);
        String userInfoResponse = WithdrawPrefs.getString2(userInfoResponseKey);
        // refreshing is only cleared if the cached entry parses and binds, which lets the network
        // callbacks know whether cached content is on screen.
        this.refreshing = true;
        if (!TextUtils.isEmpty(userInfoResponse)) {
            try {
                JSONObject response = new JSONObject(userInfoResponse);
                this.userInfo = PaymentResponseParser.parseBankCardListResponse(response);
                this.bindCards(this.userInfo);
                if (!this.addingCard) {
                    this.loadingView.hide();
                }

                this.refreshing = false;
            } catch (JSONException e) {
                this.loadingView.show();
                e.printStackTrace();
            }
        } else {
            this.loadingView.show();
        }

        this.refreshCards();
    }

    private void requestUserInfo() {
        // Busy is raised before sending and cleared by the response handlers.
        this.setBusy(true);
        String url = PayUtils.getGatewayUrl(true);
        WithdrawQueryRequest request = new WithdrawQueryRequest();
        request.method = "cashdesk.wap.user.userinfo";
        request.merchant_id = CashierManager.getInstance().getMerchantId();
        request.riskInfo = PayUtils.buildBaseRequest(getActivity(), false);
        this.requestTask = RequestSender.send(url,
                PayUtils.buildPublicParams("tp.cashdesk.user_info", request.toJsonString(),
                        CashierManager.getInstance().getAppId()),
                PayUtils.buildHeaderParams(url, "tp.cashdesk.user_info"), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        BankCardListFragment.this.handleUserInfoResponse(response);
                    }

                    @Override
                    public void onFailure(JSONObject error) {
                        // Failure clears loadPending so a later resume can retry. With no cached
                        // content the error view takes over; otherwise the cached list stays and
                        // only busy is cleared.
                        BankCardListFragment.this.loadPending = false;
                        if (BankCardListFragment.this.refreshing) {
                            BankCardListFragment.this.showNetworkError();
                        } else {
                            BankCardListFragment.this.setBusy(false);
                        }

                    }
                });
    }

    private void refreshCards() {
        // The mask only blocks taps when no cached content was bound and at least one resume has
        // already completed.
        if (this.refreshing && this.resumeCount > 0) {
            this.clickMask.setVisibility(View.VISIBLE);
        }

        this.requestUserInfo();
    }

    private void handleUserInfoResponse(JSONObject response) {
        // A response that arrives after the fragment has detached changes nothing, not even
        // loadPending or busy.
        if (this.getActivity() != null) {
            this.loadPending = false;
            // During an add-card flow the loader and mask belong to that flow, and its own
            // callback clears them.
            if (!this.addingCard) {
                this.loadingView.hide();
                this.clickMask.setVisibility(View.GONE);
            }

            if (response.has(
                    "response")) {
                JSONObject data = response.optJSONObject("response");
                // A "response" key that is not a JSON object clears busy and stops here. A reply
                // without the key skips straight to clearing busy.
                if (data == null) {
                    this.setBusy(false);
                    return;
                }
                this.userInfo = PaymentResponseParser.parseBankCardListResponse(data);
                // Runs on the main thread. CD0000 binds the cards and logs an impression, and
                // CD0001 opens the not-logged-in dialog. Other codes matter only when no cached
                // content is shown: a toast with the server message, or the error view when the
                // message is empty.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BankCardListFragment.this.hideNetworkError();
                        if ("CD0000".equals(BankCardListFragment.this.userInfo.code)) {
                            BankCardListFragment.this.bindCards(BankCardListFragment.this.userInfo);
                            BankCardListFragment.this.trackCardManage();
                        } else if ("CD0001".equals(BankCardListFragment.this.userInfo.code)) {
                            BankCardListFragment.this.showErrorDialog(BankCardListFragment.this.getString(
                                    R.string.tt_cj_pay_not_login_warning));
                        } else if (BankCardListFragment.this.refreshing) {
                            if (!TextUtils.isEmpty(BankCardListFragment.this.userInfo.msg)) {
                                UiUtils.showToast(BankCardListFragment.this.mContext,
                                        BankCardListFragment.this.userInfo.msg, 1);
                            } else {
                                BankCardListFragment.this.showNetworkError();
                            }
                        }

                    }
                });
            }

            this.setBusy(false);
        }
    }

    private void bindCards(PaymentManagementInfo user) {
        // The empty layout is used when user is null or both the active and the frozen lists are
        // empty.
        if (user != null && (user.cards.size() > 0 || user.freezeCards.size() > 0)) {
            this.showCards(user);
        } else {
            this.showEmpty();
        }

    }

    @Override
    public boolean isBusy() {
        return this.loading;
    }

    @Override
    public void setBusy(boolean busy) {
        this.loading = busy;
        // The host is told the inverse of busy, and this cast requires a BindCardActivity host.
        if (getActivity() != null) {
            ((BindCardActivity) getActivity()).onChanged(!busy);
        }

    }

    private void updateFooter() {
        // Does nothing for an empty card list, so the call from showEmpty leaves the footer as it
        // was.
        if (this.footerLayout != null && this.footerContainer != null && this.getActivity() != null && this.cards != null && this.cards.size() != 0 && this.emptyCommonProblemView != null) {
            // Posted so the FAQ link's on-screen position is read after layout.
            this.footerLayout.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams param =
                            (FrameLayout.LayoutParams) BankCardListFragment.this.footerContainer.getLayoutParams();
                    if (param != null) {
                        int[] location = new int[2];
                        BankCardListFragment.this.emptyCommonProblemView.getLocationOnScreen(location);
                        int statusBarHeight = ActivityStyler.getStatusBarHeight(BankCardListFragment.this.getActivity());
                        int faqHeight = UiUtils.dpToPx(BankCardListFragment.this.getActivity(), 46.0F);
                        int cardHeight = UiUtils.dpToPx(BankCardListFragment.this.getActivity(),
                                126.0F) * BankCardListFragment.this.cards.size();
                        int cardBottomPadding =
                                UiUtils.dpToPx(BankCardListFragment.this.getActivity(), 63.0F);
                        // Estimates the list's bottom edge as status bar + 46dp + 126dp per card +
                        // 63dp, and compares it with the empty-layout FAQ link's screen y.
                        // Example: 3 cards give 46 + 378 + 63 = 487dp plus the status bar. If that
                        // passes the link, the footer grows to 148dp and shows its own FAQ link;
                        // otherwise it stays 63dp and the lower link stays visible.
                        if (statusBarHeight + faqHeight + cardHeight + cardBottomPadding > location[1]) {
                            param.height = UiUtils.dpToPx(BankCardListFragment.this.getActivity(),
                                    148.0F);
                            BankCardListFragment.this.emptyCommonProblemView.setVisibility(View.INVISIBLE);
                            BankCardListFragment.this.commonProblemView.setVisibility(View.VISIBLE);
                        } else {
                            param.height = UiUtils.dpToPx(BankCardListFragment.this.getActivity(),
                                    63.0F);
                            BankCardListFragment.this.commonProblemView.setVisibility(View.GONE);
                            BankCardListFragment.this.emptyCommonProblemView.setVisibility(View.VISIBLE);
                        }

                        BankCardListFragment.this.footerContainer.invalidate();
                        if (BankCardListFragment.this.addCardButton != null) {
                            // Left padding is (screen width − 140dp) / 2. For example, if 140dp
                            // converts to 420px on a 1080px-wide screen, the padding is 330px.
                            int leftPadding = (UiUtils.getScreenWidth(BankCardListFragment.this.getActivity()) - UiUtils.dpToPx(BankCardListFragment.this.getActivity(), 140.0F)) / 2;
                            BankCardListFragment.this.addCardButton.setPadding(leftPadding, 0, 0, 0);
                        }

                        int btnColor = mContext.getResources().getColor(R.color.tt_cj_pay_button_bg_color);
                        int strokeColor = mContext.getResources().getColor(R.color.tt_cj_pay_button_stroke_color);
                        int shadowColor = mContext.getResources().getColor(R.color.tt_cj_pay_button_shadow_color);
                        // The footer button takes the theme colors. The empty-state button is
                        // styled in showEmpty with fixed literal colors.
                        styleAddButton(addCardButtonShadow, addCardButton, btnColor, strokeColor, shadowColor);
                        BankCardListFragment.this.addCardButtonShadow.setVisibility(View.VISIBLE);
                        BankCardListFragment.this.footerLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

    }

    private void showEmpty() {
        // The shared list is cleared and handed to the adapter so rows from an earlier result do
        // not linger behind the empty layout.
        this.styleAddButton(this.addCardShadow, this.addCardStroke, Color.parseColor("#ffffff"),
                Color.parseColor("#e8e8e8"), Color.parseColor("#4cdedede"));
        this.cards.clear();
        this.adapter.setItems(this.cards);
        this.updateFooter();
        this.listView.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.emptyCommonProblemView.setVisibility(View.VISIBLE);
    }

    private void showCards(PaymentManagementInfo user) {
        if (user == null) {
            return;
        }

        // Active cards come before frozen ones, and the same list object is rebuilt before being
        // given to the adapter again.
        this.cards.clear();
        if (user.cards.size() > 0) {
            this.cards.addAll(user.cards);
        }

        if (user.freezeCards.size() > 0) {
            this.cards.addAll(user.freezeCards);
        }

        this.adapter.setItems(this.cards);
        // Dereferences user.userInfo, so a parsed response bound here must carry a userInfo
        // object.
        this.adapter.setForgetPwdUrl(user.userInfo.findPwdUrl);
        this.updateFooter();
        this.listView.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
    }

    // 设置按钮的圆角、描边和填充色，并给阴影视图加阴影
    private void styleAddButton(View shadowView, View buttonView, int fillColor, int strokeColor,
                                int shadowColor) {
        // The button's background must be a GradientDrawable for this cast to hold. Corners and
        // shadow radius are both 5dp with a 0.5dp stroke, and the shadow gets a transparent first
        // color and zero offsets.
        if (shadowView != null && buttonView != null) {
            GradientDrawable gradient = (GradientDrawable) buttonView.getBackground();
            gradient.setCornerRadius(UiUtils.dpToPx(this.getActivity(), 5.0F));
            gradient.setStroke(UiUtils.dpToPx(this.getActivity(), 0.5F), strokeColor);
            gradient.setColor(fillColor);
            ShadowUtils.applyShadow(shadowView, Color.parseColor("#00000000"),
                    UiUtils.dpToPx(this.getActivity(), 5.0F), shadowColor,
                    UiUtils.dpToPx(this.getActivity(), 5.0F), 0, 0);
        }
    }

    private void onAddCardClicked() {
        // Goes on only when UiHelper.isClickValid() allows the click and an activity is attached.
        // Offline taps just show a toast.
        if (UiHelper.isClickValid()) {
            if (this.getActivity() != null) {
                if (!AppUtils.isNetworkAvailable(this.mContext)) {
                    UiUtils.showToast(this.mContext, this.mContext.getResources().getString(R.string.tt_cj_pay_network_error));
                } else {
                    // Loader, mask and busy are raised before the bind-card flow starts. They are
                    // lowered 500ms after it reports success, and only if the activity is not
                    // finishing.
                    this.addingCard = true;
                    this.loadingView.show();
                    this.clickMask.setVisibility(View.VISIBLE);
                    this.setBusy(true);
                    if (this.userInfo != null) {
                        this.trackAddCard();
                        BindCardRouter.startBindCardFlow(this.getActivity(), BindCardRouter.BANK_CARD_PAGE,
                                new WithdrawService.Callback2() {
                                    @Override
                                    public void onSuccess() {
                                        rootLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (BankCardListFragment.this.getActivity() != null && !BankCardListFragment.this.getActivity().isFinishing()) {
                                                    BankCardListFragment.this.addingCard = false;
                                                    BankCardListFragment.this.loadingView.hide();
                                                    BankCardListFragment.this.clickMask.setVisibility(View.GONE);
                                                    BankCardListFragment.this.setBusy(false);
                                                }
                                            }
                                        }, 500L);
                                    }
                                });
                    } else {
                        // Without loaded user info the flow is not started, and the state raised
                        // above is rolled back at once.
                        this.addingCard = false;
                        this.loadingView.hide();
                        this.clickMask.setVisibility(View.GONE);
                        this.setBusy(false);
                    }

                }
            }
        }
    }

    public void showErrorDialog(String desc) {
        if (desc == null) {
            return;
        }

        if (this.getActivity() != null) {
            // The dialog is kept in a field so the third click handler can dismiss it. That
            // handler also finishes the activity, so acknowledging the warning leaves the page;
            // the other two handlers do nothing.
            this.dialog = PayUtils.showCommonDialog(this.getActivity(), desc,
                    "", "", "", this.getString(R.string.tt_cj_pay_i_know),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BankCardListFragment.this.dialog.dismiss();
                            if (BankCardListFragment.this.getActivity() != null) {
                                BankCardListFragment.this.getActivity().finish();
                            }

                        }
                    }, 0, 0,
                    BankCardListFragment.this.getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false,
                    BankCardListFragment.this.getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false,
                    BankCardListFragment.this.getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                    false, R.style.TT_CJ_Pay_Dialog_With_Layer);
            this.dialog.show();
        }

    }

    private void trackCardManage() {
        if (this.getActivity() != null) {
            Map<String, String> params = PayUtils.getRequestParams(this.getActivity(), null);
            // Called right after bindCards, so the count reflects the cards just bound.
            params.put("card_number", String.valueOf(this.cards.size()));
            if (CashierManager.getInstance().getObserver() != null) {
                CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_imp", params);
            }

        }
    }

    private void trackAddCard() {
        if (this.getActivity() != null) {
            Map<String, String> params = PayUtils.getRequestParams(this.getActivity(), null);
            // The event is dropped when no observer is registered with CashierManager.
            if (CashierManager.getInstance().getObserver() != null) {
                CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_add", params);
            }

        }
    }
}
