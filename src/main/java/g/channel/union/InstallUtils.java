/*
 * Asks the package manager for the named package's info and treats its NameNotFoundException as
 * "not installed"; a null context or name also gives false without asking.
 */
package g.channel.union;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallUtils {

    /**
     * True when the package is installed on the device.
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
