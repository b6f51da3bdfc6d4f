/*
 * Shows the list of agreements a user is asked to read, with a close button and an optional
 * confirm button. bindViews reads the arguments, keeps the root view hidden, builds the adapter
 * and pulls agreements from a PaymentView host's selected method. initData then shows the root,
 * animated or not. setAgreements needs the adapter from bindViews; it copies the list, hands it to
 * the adapter and logs an impression. Confirming moves a PaymentView host to status 6 or calls an
 * AgreementAnimationCallback host, and then logs the agree event.
 */
package g.channel.union;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读协议页面
 */
public class AgreementListFragment extends BaseIntentFragment {

    /**
     * These keys have the same string values as AgreementDetailFragment's constants, so one
     * arguments Bundle works for both fragments.
     */
    public static final String PARAM_SHOW_NEXT_BTN = "param_show_next_btn";
    public static final String PARAM_SHOW_WITH_ANIMATION = "params_show_with_animation";
    public static final String PARAM_SOURCE = "param_source";

    private ImageView backView;
    private ListView listView;
    private AgreementListAdapter adapter;
    private TextView titleView;
    private RelativeLayout rootView;
    private TTCJPayCustomButton nextButton;
    /**
     * The adapter receives this same list instance, so setAgreements refills it in place.
     */
    private ArrayList<TTCJPayUserAgreement> agreements = new ArrayList<>();
    private boolean showNextButton;
    private PayConstants.ActionType source;

    // 是否显示动画
    private volatile boolean showWithAnimation = false;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_agreement_layout;
    }

    @Override
    protected void bindViews(View parent) {
        // Arguments are read at binding time here, unlike the detail page, and are assumed to be
        // non-null.
        showNextButton = getArguments().getBoolean(PARAM_SHOW_NEXT_BTN, true);
        showWithAnimation = getArguments().getBoolean(PARAM_SHOW_WITH_ANIMATION, false);
        source = (PayConstants.ActionType) getArguments().getSerializable(PARAM_SOURCE);
        rootView = parent.findViewById(R.id.tt_cj_pay_agreement_root_view);
        // The root stays hidden until initData or onHiddenChanged calls onVisibilityChanged.
        rootView.setVisibility(View.GONE);
        backView = parent.findViewById(R.id.tt_cj_pay_back_view);
        backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        titleView = parent.findViewById(R.id.tt_cj_pay_middle_title);
        String title = getActivity().getResources().getString(R.string.tt_cj_pay_read_agreement);
        titleView.setText(title);
        listView = parent.findViewById(R.id.tt_cj_pay_agreement_list_view);
        // The adapter must exist before setAgreements is called a few lines below.
        adapter = new AgreementListAdapter(mContext, source, showNextButton);
        listView.setAdapter(adapter);
        nextButton = parent.findViewById(R.id.tt_cj_pay_agreement_next_btn);
        // Agreements are filled only for a PaymentView host whose selected method has a non-empty
        // agreement list. Otherwise the list starts empty and no impression is logged.
        if (getActivity() != null && (getActivity() instanceof PaymentView)) {
            PaymentMethodInfo cardPageInfo = ((PaymentView) getActivity()).getSelectedMethod();
            if (cardPageInfo != null && cardPageInfo.agreements != null &&
                    cardPageInfo.agreements.size() > 0) {
                setAgreements(cardPageInfo.agreements);
            }
        }
        nextButton.setEnabled(true);

        if (showNextButton) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContent(View parent, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        onVisibilityChanged(showWithAnimation, true);
    }

    @Override
    public void onNetworkStateChanged(boolean isAvailable) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // Coming back into view shows the list without animation and sets page flag 6.
        onVisibilityChanged(false, true);
    }

    @Override
    protected void setListeners(View parent) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 由对应的Activity负责返回
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the detail page, this path removes no page before setting the status.
                if (getActivity() != null &&
                        (getActivity() instanceof PaymentView)) {
                    // 展示Loading等待结果
                    ((PaymentView) getActivity()).setLoading(true);
                    if (CashierManager.getInstance().isCreateDone()) {
                        ((PaymentView) getActivity()).setStatus(6, 2, true);
                    } else {
                        ((PaymentView) getActivity()).setStatus(6, 4, true);
                    }
                } else if (getActivity() != null && getActivity() instanceof AgreementAnimationCallback) {
                    ((AgreementAnimationCallback) getActivity()).onConfirm();
                }
                // Here the agree event is sent after the host has reacted, the reverse of the
                // detail page's order.
                uploadAgreeEvent();
            }
        });
    }

    @Override
    public void onVisibilityChanged(final boolean withAnimation, final boolean visible) {
        if (getActivity() == null) {
            return;
        }

        if (withAnimation) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, visible, getActivity(),
                            PayUtils.createEmptyLoading(visible, getActivity()));
                }
            });
        } else {
            if (visible) {
                UiUtils.setPageFlag(6, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置协议并显示列表
     *
     * @param list
     */
    public void setAgreements(List<TTCJPayUserAgreement> list) {
        // A null or empty list is ignored. The previous agreements stay, and no impression is
        // logged.
        if (list != null && list.size() > 0) {
            // Clearing and refilling in place keeps the list instance the adapter already holds.
            agreements.clear();
            agreements.addAll(list);
            adapter.setAgreements(agreements);
            uploadImpEvent();
        }
    }

    /*
        是否显示Loading状态
     */
    private volatile boolean loading = false;
    @Override
    public boolean isBusy() {
        return loading;
    }

    /**
     * 显示/隐藏Loading
     * @param loading
     */
    @Override
    public void setBusy(boolean loading) {
        this.loading = loading;
    }


    /**
     * 上报协议列表展示事件
     */
    private void uploadImpEvent() {
        // The agreement type is every title joined by joinAgreementTypes, for example "A|B".
        Map<String, String> params = new HashMap<>();
        params.put("agreement_type", joinAgreementTypes(agreements));
        params.put("is_agree_button", showNextButton ? "1" : "0");
        params.put("source", source.getName());
        if (ServiceManager.getInstance().getWithdrawService() != null) {
            ServiceManager.getInstance().getWithdrawService().uploadBindPhoneEvent(mContext, "wallet_agreement_readlist_click", params);
        }
    }

    private void uploadAgreeEvent() {
        Map<String, String> params = new HashMap<>();
        params.put("agreement_type", joinAgreementTypes(agreements));
        params.put("source", source.getName());
        if (ServiceManager.getInstance().getWithdrawService() != null) {
            ServiceManager.getInstance().getWithdrawService().uploadBindPhoneEvent(mContext, "wallet_agreement_readlist_agree_click", params);
        }
    }

    /**
     * Joins the titles with '|'. For titles "A", "B" and "C" this gives "A|B|C"; a null list or an
     * empty list gives ""; a null title is appended as "null".
     */
    public static String joinAgreementTypes(List<TTCJPayUserAgreement> agreements) {
        if (agreements == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < agreements.size(); i++) {
            if (i > 0) {
                sb.append('|');
            }
            sb.append(agreements.get(i).title);
        }

        return sb.toString();
    }
}
