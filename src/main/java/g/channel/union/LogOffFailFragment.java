/*
 * Shows why an account deletion failed. onCreate reads an error code from the fragment arguments,
 * and onViewCreated turns it into numbered reason rows in a RecyclerView backed by AppliesAdapter,
 * so the code is read before the list is built. A text line carries a tappable customer-service
 * phrase that opens the customer service screen when that service is registered. Back pops the
 * navigation stack, and close finishes the hosting activity.
 */
package g.channel.union;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;

import java.util.ArrayList;

/**
 * 注销失败页面
 */
public class LogOffFailFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backButton;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private AppliesAdapter adapter;
    private ArrayList<AppliedItem> items = new ArrayList<>();
    //联系客服
    private TextView customerServiceText;

    /**
     * This stays 0 when there are no arguments or the key is absent, and 0 matches no case in
     * addErrorItems, so no rows are shown.
     */
    private int errorCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "error_code" key must match what the page opening this fragment writes.
            errorCode = getArguments().getInt("error_code", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_off_fail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        setupRecyclerView();
        customerServiceText = view.findViewById(R.id.tv_customer_service);
        setupCustomerServiceLink();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are added before the adapter is created, so the adapter starts with the complete
        // list.
        addErrorItems();
        adapter = new AppliesAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 按错误码列出注销失败原因
     */
    private void addErrorItems() {
        String tempName;
        String tipName;
        // The codes -1511 to -1517 each select a combination of three reasons: account not safe,
        // outstanding property, and website account not unbound. The "1.", "2.", "3." prefixes are
        // written by hand in each case, so they must be renumbered if a reason is added or
        // removed. For example, -1516 gives "1." plus the outstanding-property text, then "2."
        // plus the not-unbound text. Each AppliedItem pairs the numbered text with a second string
        // fetched for that reason.
        switch (errorCode) {
            case -1517:
                tempName = getString(R.string.gsdk_account_website_not_bound);
                tipName = "1." + getString(R.string.gsdk_account_website_account_not_unbundling);
                items.add(new AppliedItem(tipName, tempName));
                break;
            case -1516:
                tempName = getString(R.string.gsdk_account_with_unspent_funds);
                String tempTip = getString(R.string.gsdk_account_website_not_bound);
                tipName = "1." + getString(R.string.gsdk_account_outstanding_property);
                items.add(new AppliedItem(tipName, tempName));
                tipName = "2." + getString(R.string.gsdk_account_website_account_not_unbundling);
                items.add(new AppliedItem(tipName, tempTip));
                break;
            case -1515:
                tempName = getString(R.string.gsdk_account_with_unspent_funds);
                tipName = "1." + getString(R.string.gsdk_account_outstanding_property);
                items.add(new AppliedItem(tipName, tempName));
                break;
            case -1514:
                tempName = getString(R.string.gsdk_account_login_status_abnormal);
                String tempName1Name = getString(R.string.gsdk_account_with_unspent_funds);
                String tempName2Name = getString(R.string.gsdk_account_website_not_bound);
                tipName = "1." + getString(R.string.gsdk_account_account_not_safe);
                items.add(new AppliedItem(tipName, tempName));
                tipName = "2." + getString(R.string.gsdk_account_outstanding_property);
                items.add(new AppliedItem(tipName, tempName1Name));
                tipName = "3." + getString(R.string.gsdk_account_website_account_not_unbundling);
                items.add(new AppliedItem(tipName, tempName2Name));
                // -1514 is the only code that lists all three reasons.
                break;
            case -1513:
                tempName = getString(R.string.gsdk_account_login_status_abnormal);
                String tempName1 = getString(R.string.gsdk_account_website_not_bound);
                tipName = "1." + getString(R.string.gsdk_account_account_not_safe);
                items.add(new AppliedItem(tipName, tempName));
                tipName = "2." + getString(R.string.gsdk_account_website_account_not_unbundling);
                items.add(new AppliedItem(tipName, tempName1));
                break;
            case -1512:
                tempName = getString(R.string.gsdk_account_login_status_abnormal);
                String tempName2 = getString(R.string.gsdk_account_with_unspent_funds);
                tipName = "1." + getString(R.string.gsdk_account_account_not_safe);
                items.add(new AppliedItem(tipName, tempName));
                tipName = "2." + getString(R.string.gsdk_account_outstanding_property);
                items.add(new AppliedItem(tipName, tempName2));
                break;
            case -1511:
                tempName = getString(R.string.gsdk_account_login_status_abnormal);
                tipName = "1." + getString(R.string.gsdk_account_account_not_safe);
                items.add(new AppliedItem(tipName, tempName));
                break;
            // Any other code adds nothing and leaves the list empty.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back returns to the previous page in this navigation stack, while close ends the whole
        // activity.
        if (viewId == R.id.img_back) {
            getCurNavController().popBackStack();
        } else if (viewId == R.id.img_close) {
            // Finishing is skipped when the fragment is detached or the activity is already
            // finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    private void setupCustomerServiceLink() {
        final ClickableSpan customerServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The service is looked up on each tap, and the tap does nothing when no
                // ICustomerService is registered.
                ICustomerService service = ServiceManager.get()
                        .getService(ICustomerService.class);
                if (service != null) {
                    service.openCustomerService(getActivity());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Only the underline is removed, so the span keeps the paint's other settings and
                // the color comes from the separate ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        String customerServiceClickText = getString(
                R.string.gsdk_account_contact_customer_service);
        SpannableString ss = new SpannableString(customerServiceClickText);
        String boldText = getString(
                R.string.gsdk_account_customer_service_bold);
        // The bold string must occur inside the full string, otherwise indexOf gives -1 and
        // setSpan receives a negative start. For example, with full text "Please contact customer
        // service" and bold text "customer service", start is 15 and end is 31.
        int start = customerServiceClickText.indexOf(boldText);
        // Both spans cover the same range, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge outside them.
        ss.setSpan(customerServiceSpan,
                start, start + boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#505050")),
                start, start + boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        customerServiceText.setText(ss);
        // LinkMovementMethod is what passes taps to the ClickableSpan; without it, onClick never
        // runs.
        customerServiceText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored background that would otherwise flash on the
        // pressed phrase.
        customerServiceText.setHighlightColor(SdkCoreData.getInstance()
                .getAppContext()
                .getResources()
                .getColor(android.R.color.transparent));
    }
}
