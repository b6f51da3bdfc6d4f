/*
 * Holds a protocol type, an optional code and the Activity. On construction it creates an
 * ApiClient request service from that Activity through ServiceFactory.
 */
package g.channel.union;

import android.app.Activity;
import android.text.TextUtils;

public class ProtocolDialogHolder {
    private Activity activity;
    private String protocolTitle, code, protocolType;
    private ApiClient presenter;

    public ProtocolDialogHolder(String type, Activity activity) {
        this.protocolType = type;
        this.activity = activity;
        // presenter is created only when the Activity is non-null and not finishing. Otherwise it
        // stays null, so any later use of presenter must allow for that.
        if (presenter == null) {
            if (activity != null && !activity.isFinishing()){
                presenter = ServiceFactory.createRequestService(activity);
            }
        }
    }

    public ProtocolDialogHolder(String protocolType, String code, Activity activity) {
        this.protocolType = protocolType;
        this.code = code;
        this.activity = activity;
        if (presenter == null) {
            if (activity != null && !activity.isFinishing()){
                presenter = ServiceFactory.createRequestService(activity);
            }
        }
    }

    public static void validateMessage(final Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)){
            return;
        }
    }

    public void release() {
    }
}
