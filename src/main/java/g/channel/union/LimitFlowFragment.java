/*
 * Shows a static limit-notice page and records page views and button clicks through
 * BindCardEventUtils. An impression event is sent when the content is set up. The title-bar back
 * arrow and the next-step button both close the page with onBackPressed and then send the same
 * click event, told apart only by the button_name parameter.
 */
package g.channel.union;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class LimitFlowFragment extends BaseIntentFragment{

    private TitleBarHolder titleBar;
    private TextView nextStepView;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_limit_flow;
    }

    @Override
    protected void bindViews(View view) {
        titleBar = new TitleBarHolder(view.findViewById(R.id.tt_cj_pay_titlebar_layout));
        nextStepView = (TextView)view.findViewById(R.id.tv_next_step);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        BindCardEventUtils.uploadBindPhoneEvent(getActivity(),"wallet_pv_limit_page_imp", null);
        // Applies the shared reconnect button style to the next-step text view, with the two true
        // flags and 5 passed as they stand.
        UiUtils.setReconnectStyle(nextStepView, true, true, 5);
    }

    @Override
    protected void setListeners(View view) {
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes before the event is built; getActivity() is still called
                // afterwards to send it, which relies on the fragment still being attached.
                getActivity().onBackPressed();
                HashMap<String, String> params = new HashMap<>();
                params.put("button_name","back");
                BindCardEventUtils.uploadBindPhoneEvent(getActivity(),"wallet_pv_limit_page_click", params);
            }
        });

        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                HashMap<String, String> params = new HashMap<>();
                params.put("button_name","我知道了");
                BindCardEventUtils.uploadBindPhoneEvent(getActivity(),"wallet_pv_limit_page_click", params);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean isBySwitch) {
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
    }
}
