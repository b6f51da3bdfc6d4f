/*
 * Shows the customer service screen. Phone, email and online hours come from the ICustomerService
 * registered with ServiceManager when the fragment is created, and onViewCreated writes them into
 * the layout and routes every row and button to one onClick. The arguments decide whether the
 * close button is shown and which LoginStatusEvent, if any, is posted on EventBus before the
 * activity closes. Back pops the current navigation stack, and the three rows dial the phone, open
 * the online service or copy the email to the clipboard.
 */
package g.channel.union;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;
import com.ralrino.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener {

    private String email;
    private String servicePhone;
    private String onlineTime;
    private LoginStatusEvent loginStatus;
    /**
     * Starts as true, but onCreate overwrites it with the allow_close argument whenever arguments
     * exist, and there a missing key reads as false.
     */
    private boolean allowClose = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            allowClose = getArguments().getBoolean("allow_close");
            // The status is optional; when it is absent, close only finishes the activity.
            if (getArguments().getSerializable("login_status") != null) {
                loginStatus = (LoginStatusEvent) getArguments().getSerializable("login_status");
            }
        }
        ICustomerService service = ServiceManager.get().getService(ICustomerService.class);
        // Without a registered service, the three strings stay null.
        if (service != null) {
            email = service.getCustomerEmail();
            servicePhone = service.getCustomerServicePhone();
            onlineTime = service.getOnlineServiceTime();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_service_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        ImageView closeView = (ImageView) view.findViewById(R.id.img_close);
        if (allowClose) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a GONE view receives no clicks.
        closeView.setOnClickListener(this);
        view.findViewById(R.id.ll_customer_service_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_customer_service_online).setOnClickListener(this);
        view.findViewById(R.id.ll_customer_service_email).setOnClickListener(this);
        TextView phoneView = (TextView) view.findViewById(R.id.tv_customer_service_phone);
        phoneView.setText(servicePhone);
        TextView emailView = (TextView) view.findViewById(R.id.tv_customer_service_email);
        emailView.setText(email);
        TextView onlineTimeView = view.findViewById(R.id.tv_customer_service_time);
        // The online hours fill the format argument of the localized online-time string.
        onlineTimeView.setText(getString(R.string.union_sdk_customer_service_online_time,onlineTime));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.img_back) {
            // Back only leaves this screen and keeps the activity and the screens below it.
            getCurNavController().popBackStack();
        } else if (vId == R.id.img_close) {
            Activity activity = getActivity();
            if (activity != null) {
                if (loginStatus != null) {
                    // The stored status is posted before the activity finishes, so subscribers
                    // receive it as this screen closes.
                    EventBus.getDefault().post(loginStatus);
                }
                activity.finish();
            }
        } else if (vId == R.id.ll_customer_service_phone) {
            // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + servicePhone);
            intent.setData(data);
            startActivity(intent);
        } else if (vId == R.id.ll_customer_service_online) {
            // A detached fragment has no activity, so the click is ignored.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ICustomerService service = ServiceManager.get().getService(ICustomerService.class);
            if (service != null) {
                service.openCustomerService(activity);
            }
        } else if (vId == R.id.ll_customer_service_email) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is labelled email and holds the address read in onCreate; a toast then
            // confirms the copy.
            ClipData clip = ClipData.newPlainText("email", email);
            copy.setPrimaryClip(clip);
            String tip = activity.getResources().getString(R.string.union_sdk_customer_service_copy_success);
            ToastUtils.show(activity, tip);
        }
    }
}
