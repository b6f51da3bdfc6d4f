/*
 * Picks the withdrawal host: the test host when the cashier base URL contains "boe" in any letter
 * case, otherwise the production host, which an empty base URL also gets.
 */
package g.channel.union;

import android.text.TextUtils;

public class WithdrawUrls {

    private static final String BOE_BASE_URL = "http://203.0.113.10:8888";

    private static final String BASE_URL = "https://www.ulpay.com";

    public static String getBaseUrl() {
        String baseUrl = CashierManager.getInstance().getBaseUrl();
        // test ("boe") environments use the test host
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.toLowerCase().contains("boe")) {
            return BOE_BASE_URL;
        }
        return BASE_URL;
    }
}
