/*
 * Reads and writes the last settings modification value, stored in the wallet's preferences under
 * one key, through a single shared instance.
 */
package g.channel.union;

/**
 * The wallet's stored settings state: the last X-Settings-Last-Modified value seen.
 */
public class Environment2 {
    private static final String LAST_MODIFIED_KEY = "tt_cj_pay_settings_last_modified";
    private static final Environment2 INSTANCE = new Environment2();

    public static Environment2 getInstance() {
        return INSTANCE;
    }

    public String getLastModified() {
        // Returns an empty string when nothing has been stored yet.
        return WithdrawPrefs.getStringOrDefault(LAST_MODIFIED_KEY, "");
    }

    public void setLastModified(String lastModified) {
        WithdrawPrefs.putString2(LAST_MODIFIED_KEY, lastModified);
    }
}
