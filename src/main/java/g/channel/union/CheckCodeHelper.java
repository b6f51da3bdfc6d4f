/*
 * Shows and closes a verification-code dialog through the ISecureService looked up from
 * ServiceManager, and passes only the final result on to the caller's listener.
 */
package g.channel.union;

import android.app.Activity;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.secure.api.ISecureService;
import com.bytedance.ugame.module.secure.api.PopCheckCodeCallback;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

public class CheckCodeHelper {

    public static void showCheckCode(Activity activity, int methodCode,
                                     final CheckCodeResultListener listener) {
        // For a missing or finishing activity no dialog is requested, and the listener is then
        // never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ISecureService service = ServiceManager.get().getService(ISecureService.class);
        // The current session value and methodCode go to the service. Error, ready and close
        // events are ignored here, so only dialogOnResult reaches the listener.
        service.popCheckCode(activity, null, SdkCoreData.getInstance().getSessionValue(), methodCode, new PopCheckCodeCallback() {
            @Override
            public void dialogOnError(String s) {

            }

            @Override
            public void dialogOnResult(boolean b, String s) {
                // A null listener is allowed, and the result is then dropped.
                if (listener != null) {
                    listener.dialogOnResult(b, s);
                }
            }

            @Override
            public void dialogOnReady() {

            }

            @Override
            public void dialogOnClose(int i) {

            }
        });
    }

    /**
     * Closes the dialog through a fresh lookup of the same service.
     */
    public static void dismissCheckCode() {
        ISecureService service = ServiceManager.get().getService(ISecureService.class);
        service.closeCheckCode();
    }


    public interface CheckCodeResultListener {
        void dialogOnResult(boolean b, String s);
    }
}
