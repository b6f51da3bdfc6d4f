/*
 * Reads the SIM operator code and the connected networks from system services and turns them into
 * carrier names, a bit-coded network type and log strings. getCarrierName and getCarrierLog both
 * go through getSimOperator, which yields "" when telephony or the operator is unavailable.
 * hasMobileData interprets a code produced by getNetworkTypeCode.
 */
package g.channel.union;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The SIM's carrier (from its operator code) and the connected networks, as OneClickLoginManager
 * routes and logs them.
 */
public class CarrierUtils {

    /** "mobile", "unicom", "telecom", or "" for no SIM or another operator. */
    public static String getCarrierName(Context context) {
        String operator = getSimOperator(context);
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "mobile";
            case "46001":
            case "46006":
            case "46009":
                return "unicom";
            case "46003":
            case "46005":
            case "46011":
                return "telecom";
            default:
                return "";
        }
    }

    /** 0 no network, 1 cellular, 2 wifi, 3 both, -1 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getNetworkTypeCode(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Bit 1 marks a connected cellular network and bit 2 a connected wifi one. For
            // example, cellular plus wifi gives 1|2 = 3. Other network types add nothing.
            int code = 0;
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        code |= 1;
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        code |= 2;
                    }
                }
            }
            return code;
        } catch (Exception e) {
            // Any failure, such as a null ConnectivityManager or a SecurityException, gives -1,
            // which hasMobileData treats as no mobile data.
            return -1;
        }
    }

    public static boolean hasMobileData(int networkTypeCode) {
        // Testing for exactly 1 or 3 checks the cellular bit while still rejecting -1, whose bits
        // are all set.
        return networkTypeCode == 1 || networkTypeCode == 3;
    }

    public static String getCarrierLog(Context context) {
        return "sim_operator=" + getSimOperator(context);
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkLog(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            // With no active network this logs "none". Otherwise it logs the type name and whether
            // it is connected, for example "WIFI:true".
            return active == null ? "none" : active.getTypeName() + ":" + active.isConnected();
        } catch (Exception e) {
            return "error:" + e.getMessage();
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager or operator becomes "", so the switch in getCarrierName never
        // receives null.
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
