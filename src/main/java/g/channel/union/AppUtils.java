package g.channel.union;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppUtils {
   /**
    * Returns false for a null context, an empty name, or a package the PackageManager cannot find.
    */
   public static boolean isAppInstalled(Context context,String packageName) {
      if (context != null && !TextUtils.isEmpty(packageName)) {
         if (TextUtils.isEmpty(packageName)) {
            return false;
         } else {
            PackageManager packageManager = context.getPackageManager();

            try {
               PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
               if (packageInfo != null) {
                  return true;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns true only after startActivity returns without throwing.
    */
   public static boolean openApp(Context context,String packageName) {
      if (!isAppInstalled(context,packageName)) {
         return false;
      } else {
         if (context == null) {
            return false;
         } else {
            try {
               PackageManager packageManager = context.getPackageManager();
               Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
               if (launchIntent == null) {
                  return false;
               }

               // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. It is needed to start an activity
               // from an Application context.
               if (context instanceof Application) {
                  launchIntent.addFlags(268435456);
               }

               context.startActivity(launchIntent);
            } catch (Exception e) {
               e.printStackTrace();
               return false;
            }

            return true;
         }
      }
   }
}
