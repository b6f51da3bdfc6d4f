package g.channel.union;

import android.os.Bundle;
import android.view.View;

/**
 * The third check page of the withdraw check activity: what to do when the SMS code does not
 * arrive. Back returns to the SMS page (the activity's back handling).
 */
public class WithdrawThirdFragment extends BaseIntentFragment {
    private View rootView;
    private TitleBarHolder titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_withdraw_no_sms_layout;
    }

    @Override
    protected void bindViews(View view) {
        rootView = view.findViewById(R.id.tt_cj_pay_withdraw_no_sms_root_view);
        titleBar = new TitleBarHolder(view.findViewById(R.id.tt_cj_pay_titlebar_layout));
        titleBar.setTitle(R.string.tt_cj_pay_withdraw_no_sms_title);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void setListeners(View view) {
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
    }

    @Override
    public void onVisibilityChanged(boolean animated, boolean show) {
        if (rootView != null) {
            rootView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
