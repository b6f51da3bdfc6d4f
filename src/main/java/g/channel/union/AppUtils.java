/*
 * Static Android helpers that check for and launch other installed packages, read connectivity
 * state, and collect device and app identity values such as IP, user agent, Android ID, label and
 * version. Most methods turn a null context or a caught exception into false, "" or 0 instead of
 * throwing. openApp runs isAppInstalled before looking up a launch intent. The two network getters
 * share getNetworkInfo, so a null context or a missing ConnectivityManager reads as no network.
 */
package g.channel.union;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class AppUtils {
   /** The key the wallet's cipher signs card numbers with. */
   public static final char[] key = "tt_cj_pay_wallet".toCharArray();

   /**
    * Returns true only when the package manager returns package info. An exception from the
    * lookup, such as a package that isn't installed, is printed and gives false, as do a null
    * context or an empty name.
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
    * Succeeds only if the package is installed and has a launch intent. Any exception from the
    * lookup or from startActivity is printed and gives false.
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

               // Only an Application context gets the extra flag before starting; an Activity
               // context starts the intent unchanged.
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

   /**
    * A loading indicator the wallet pages show while a request runs.
    */
   public interface Loading {
      void show();

      void hide();
   }

   public static boolean isNetworkAvailable(Context context) {
      NetworkInfo info = getNetworkInfo(context);
      return info != null && info.isConnected();
   }

   /**
    * "wifi", "mobile" or "" without a network.
    */
   public static String getAccessType(Context context) {
      NetworkInfo info = getNetworkInfo(context);
      if (info == null || !info.isConnected()) {
         return "";
      }
      // Any connected type other than Wi-Fi, not only cellular, is reported as "mobile".
      return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
   }

   /**
    * Returns null for a null context or when no ConnectivityManager is available, and callers
    * treat that as disconnected.
    */
   private static NetworkInfo getNetworkInfo(Context context) {
      ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      return cm == null ? null : cm.getActiveNetworkInfo();
   }

   /**
    * The device's first non-loopback IPv4 address, or "".
    */
   public static String getIp(Context context) {
      try {
         // Walks interfaces in enumeration order and returns the first address that is not
         // loopback and is 4 bytes long, so IPv6 addresses are skipped. The context parameter is
         // unused. A null interface list throws inside the try and ends as "".
         for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
               if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                  return address.getHostAddress();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return "";
   }

   public static String getUserAgent(Context context) {
      // Reads the JVM's http.agent system property; the context is not used, and an unset property
      // gives "".
      String ua = System.getProperty("http.agent");
      return ua == null ? "" : ua;
   }

   public static String getOpenUdid(Context context) {
      // Reads ANDROID_ID from secure settings; a null context or a null setting yields "".
      String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      return id == null ? "" : id;
   }

   public static String getAppName(Context context) {
      if (context == null) {
         return "";
      }
      CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
      return label == null ? "" : label.toString();
   }

   public static String getAppVersionName(Context context) {
      PackageInfo info = getPackageInfo(context);
      return info == null || info.versionName == null ? "" : info.versionName;
   }

   public static int getAppVersionCode(Context context) {
      PackageInfo info = getPackageInfo(context);
      // Gives 0 whenever getPackageInfo could not read the app's own package.
      return info == null ? 0 : info.versionCode;
   }

   private static PackageInfo getPackageInfo(Context context) {
      // A null context throws a NullPointerException here, and the catch turns it into null, the
      // same as a failed lookup.
      try {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (Exception e) {
         return null;
      }
   }
}
