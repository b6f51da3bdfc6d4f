/*
 * Classifies the active connection as none, Wi-Fi, 3G, 4G or generic mobile, and turns that into a
 * short label. It also answers separately whether any active network is available.
 * getNetworkTypeName chains the private detector into the label mapper. The detector falls back to
 * generic mobile whenever it cannot decide or anything throws, while the availability check falls
 * back to false.
 */
package g.channel.union;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {


    public static String getNetworkTypeName(final Context context) {
        return networkTypeName(detectNetworkType(context));
    }

    public static String networkTypeName(NetworkStatus.NetworkType type) {
        // Types without a case, such as NONE, keep the empty string.
        String str = "";
        try {
            // A null type makes the enum switch throw NullPointerException, which the empty catch
            // turns into an empty string.
            switch (type) {
                // detectNetworkType never returns MOBILE_2G, so "2g" comes only from callers that
                // pass that value directly.
                case MOBILE_2G:
                    str = "2g";
                    break;
                case MOBILE_3G:
                    str = "3g";
                    break;
                case MOBILE_4G:
                    str = "4g";
                    break;
                case MOBILE:
                    str = "mobile";
                    break;
                case WIFI:
                    str = "wifi";
                    break;
            }
        } catch (Exception ex) {}

        return str;
    }

    private static NetworkStatus.NetworkType detectNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return NetworkStatus.NetworkType.NONE;
            }

            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A network that is present but not available counts as none, matching
            // isNetworkAvailable.
            if (ni == null || !ni.isAvailable()) {
                return NetworkStatus.NetworkType.NONE;
            }
            int type = ni.getType();
            if (ConnectivityManager.TYPE_WIFI == type) {
                return NetworkStatus.NetworkType.WIFI;
            }

            if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Only the listed EVDO, eHRPD, HSPA-family and UMTS subtypes map to 3G, and only
                // LTE maps to 4G. Every other subtype, including unknown, is plain mobile.
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return NetworkStatus.NetworkType.MOBILE_3G;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkStatus.NetworkType.MOBILE_4G;

                    default:
                        return NetworkStatus.NetworkType.MOBILE;
                }
            }

            // Could not detect type, then return mobile
            return NetworkStatus.NetworkType.MOBILE;
        } catch (Throwable t) {
            // Any Throwable, such as the NullPointerException from a null TelephonyManager, is
            // reported as mobile rather than none.
            return NetworkStatus.NetworkType.MOBILE;
        }
    }


    public static boolean isNetworkAvailable(final Context pContext) {
        boolean bIsNetworkAvailable = false;
        try {
            final ConnectivityManager lConnectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (lConnectivityManager == null) {
                return false;
            }
            final NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
            // Needs both an active network and isAvailable(). Any exception leaves the false
            // default in place.
            bIsNetworkAvailable = (lNetworkInfo != null) && lNetworkInfo.isAvailable();
        } catch (Exception ex) {
        }
        return bIsNetworkAvailable;
    }
}
