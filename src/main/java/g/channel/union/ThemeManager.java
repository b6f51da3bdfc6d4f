/*
 * Chooses the activity style, cursor style and status bar mode from a theme type, and decides
 * whether a page URL belongs to a path whitelist. The theme config is parsed lazily from the theme
 * text stored by SettingsManager and is cached in the singleton once parsing succeeds. Style
 * choices fall back to light when no config is available. The whitelist check falls back to the
 * built-in path list when the config has no paths.
 */
package g.channel.union;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeManager {
    public static ThemeManager instance;
    private ThemeConfig themeConfig;
    private static final String THEME_LIGHT = "light";
    private static final String THEME_DARK = "dark";
    private static final String THEME_LARK = "lark";
    /**
     * These paths must match a URL's path exactly and are consulted after any server-sent paths. A
     * trailing slash or a difference in case does not match.
     */
    public static List<String> PATH_WHITELIST = new ArrayList<String>() {
        {
            add("/usercenter/paymng");
            add("/usercenter/member/info");
            add("/cardbind/personal/info");
            add("/usercenter/paymng/mobilepass");
            add("/usercenter/cards");
            add("/usercenter/cards/detail");
            add("/usercenter/help/walletFaq");
            add("/activity/protocol/usercenter/help/protocol");
            add("/activity/protocol/year");
            add("/activity/protocol/account");
            add("/activity/protocol/cancelAccount");
            add("/activity/protocol/privacy");
            add("/activity/protocol/psbc");
            add("/activity/protocol/quickpay");
            add("/activity/protocol/auth");
            add("/activity/protocol/CMB");
            add("/activity/protocol/hzAccount");
            add("/activity/protocol/sms");
            add("/cashdesk_withdraw");
            add("/cashdesk_withdraw/error");
            add("/cashdesk_withdraw/orderStatus");
            add("/cashdesk_withdraw/alipaybind");
            add("/cashdesk_withdraw/faq");
            add("/cashdesk_withdraw/recordList");
            add("/usercenter/balance/detail");
            add("/usercenter/balance/list");
            add("/usercenter/paymng/protocol");
            add("/cashdesk_withdraw/balance");
            add("/usercenter/bindphone/relationInfo");
            add("/usercenter/bindphone/confirmIdentity");
        }
    };

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Light styles are applied whenever dark mode is not allowed, no config exists, or the theme
     * type is not one of the three known names. The cursor style is applied afterwards in every
     * case, and it follows the config's type even when dark mode is not allowed.
     */
    public void applyActivityTheme(Activity activity, boolean canUseDarkMode) {
        if (canUseDarkMode) {
            ThemeConfig themeConfig = getThemeConfig();
            if (themeConfig != null) {
                // themeType is an empty string when the stored text lacks theme_type, which
                // selects the light fallback.
                String themeType = themeConfig.themeType;
                if (THEME_LIGHT.equals(themeType)) {
                    // Passing true as the force flag lets this style's attributes override values
                    // already set in the theme.
                    activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Theme_Light, true);
                } else if (THEME_DARK.equals(themeType)) {
                    activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Theme_Dark, true);
                } else if (THEME_LARK.equals(themeType)) {
                    activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Theme_Lark, true);
                } else { // fallback
                    activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Theme_Light, true);
                }
            } else { // fallback
                activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Theme_Light, true);
            }
        } else {
            // 如果不能使用黑暗模式，那么默认使用light主题
            activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Theme_Light, true);
        }
        // Runs after the base style, so with force set the cursor attributes win over any the base
        // style set.
        applyCursorTheme(activity);
    }

    private void applyCursorTheme(Activity activity) {
        ThemeConfig themeConfig = getThemeConfig();
        if (themeConfig != null) {
            String themeType = themeConfig.themeType;
            if (THEME_LIGHT.equals(themeType)) {
                activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Cursor_Light, true);
            } else if (THEME_DARK.equals(themeType)) {
                activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Cursor_Dark, true);
            } else if (THEME_LARK.equals(themeType)) {
                activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Cursor_Lark, true);
            } else { // fallback
                activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Cursor_Light, true);
            }
        } else { // fallback
            activity.getTheme().applyStyle(g.channel.union.R.style.TT_CJ_Pay_Cursor_Light, true);
        }
    }

    /**
     * Passes false to the status bar styler only for the dark type; light, lark, unknown types and
     * a missing config all pass true. The page background color is set only when dark mode is
     * allowed and a view is given.
     */
    public void applyPageTheme(Activity activity, View view, boolean canUseDarkMode) {
        if (canUseDarkMode) {

            ThemeConfig themeConfig = getThemeConfig();
            if (themeConfig != null) {
                String themeType = themeConfig.themeType;
                if (THEME_LIGHT.equals(themeType)) {
                    ActivityStyler.setStatusBarStyle(activity, view, true);
                } else if (THEME_DARK.equals(themeType)) {
                    ActivityStyler.setStatusBarStyle(activity, view, false);
                } else if (THEME_LARK.equals(themeType)) {
                    ActivityStyler.setStatusBarStyle(activity, view, true);
                } else { // fallback
                    ActivityStyler.setStatusBarStyle(activity, view, true);
                }
            } else { // fallback
                ActivityStyler.setStatusBarStyle(activity, view, true);
            }

            if (view != null) {
                int colorValue = android.support.v4.content.ContextCompat.getColor(activity, g.channel.union.R.color.tt_cj_pay_page_bg_color);
                view.setBackgroundColor(colorValue);
            }

        } else {
            // 如果不能使用黑暗模式，那么默认使用light主题UI
            ActivityStyler.setStatusBarStyle(activity, view, true);
        }
    }

    /**
     * A null parse result is not cached, so each later call parses again. Once a config is cached
     * it is never reloaded, so theme text stored afterwards has no effect on this instance.
     */
    public ThemeConfig getThemeConfig() {
        if (themeConfig == null) {
            themeConfig = parseThemeConfig();
        }
        return themeConfig;
    }

    /**
     * Returns null when no theme text is stored. A missing button_info, checkbox_info or
     * link_text_info object causes a NullPointerException that is caught, so the whole config
     * becomes null rather than partly filled.
     */
    private ThemeConfig parseThemeConfig() {
        String themeInfo = SettingsManager.getInstance().getThemeInfo();
        if (themeInfo == null || themeInfo.isEmpty()) {
            return null;
        }
        try {
            ThemeConfig themeConfig = new ThemeConfig();
            JSONObject jsonObject = new JSONObject(themeInfo);
            // Absent string keys become empty strings here and in the sections below.
            themeConfig.themeType = jsonObject.optString("theme_type");

            JSONObject buttonInfoJson = jsonObject.optJSONObject("button_info");
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.startBgColor = buttonInfoJson.optString("start_bg_color");
            buttonInfo.endBgColor = buttonInfoJson.optString("end_bg_color");
            buttonInfo.disableStartColor = buttonInfoJson.optString("disable_start_color");
            buttonInfo.disableEndColor = buttonInfoJson.optString("disable_end_color");
            buttonInfo.textColor = buttonInfoJson.optString("text_color");
            buttonInfo.corner = buttonInfoJson.optString("corner");
            // A missing disable_alpha yields NaN, replacing the field's 0.0 default.
            buttonInfo.disableAlpha = buttonInfoJson.optDouble("disable_alpha");
            themeConfig.buttonInfo = buttonInfo;

            JSONObject checkBoxInfoJson = jsonObject.optJSONObject("checkbox_info");
            CheckboxInfo checkboxInfo = new CheckboxInfo();
            checkboxInfo.bgColor = checkBoxInfoJson.optString("bg_color");
            themeConfig.checkboxInfo = checkboxInfo;

            JSONObject linkTextInfoJson = jsonObject.optJSONObject("link_text_info");
            LinkTextInfo linkTextInfo = new LinkTextInfo();
            linkTextInfo.textColor = linkTextInfoJson.optString("text_color");
            themeConfig.linkTextInfo = linkTextInfo;

            // multiH5Paths stays null when the array is absent or empty, and isWhitelistedPath
            // treats that as having no server list.
            JSONArray multiH5PathJson = jsonObject.optJSONArray("is_support_multiple_h5_path");
            if (multiH5PathJson != null && multiH5PathJson.length() > 0) {
                List<String> multiH5Paths = new ArrayList<>();
                for (int i = 0; i < multiH5PathJson.length(); i++) {
                    multiH5Paths.add(multiH5PathJson.getString(i));
                }
                themeConfig.multiH5Paths = multiH5Paths;
            }

            return themeConfig;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-static inner class, so each instance is tied to a ThemeManager. Instances are created
     * only inside parseThemeConfig.
     */
    public class ThemeConfig {
        /**
         * 主题的类型
         */
        public String themeType;
        public ButtonInfo buttonInfo;
        /**
         * 勾选框
         */
        public CheckboxInfo checkboxInfo;
        /**
         * link文本颜色
         */
        public LinkTextInfo linkTextInfo;
        /**
         * 多路径的H5URL列表
         */
        public List<String> multiH5Paths;
    }

    public static class LinkTextInfo {
        public String textColor = "";
    }

    public static class ButtonInfo {
        public String startBgColor = "";
        public String endBgColor = "";
        public String disableStartColor = "";
        public String disableEndColor = "";
        public String textColor = "";
        public String corner = "";
        public double disableAlpha = 0.0;
    }

    public static class CheckboxInfo {
        public String bgColor = "";
    }

    /**
     * Compares only the path part of the URL, ignoring scheme, host and query. Server-sent paths
     * are checked first and the built-in list second, so the server list can only add paths and
     * never removes built-in ones. For example, a path of /usercenter/cards with any query matches
     * through the built-in list.
     */
    public static boolean isWhitelistedPath(String url) {
        // 优先判断线上下发的白名单路径
        String path = Uri.parse(url).getPath();
        if (getInstance().getThemeConfig() != null && getInstance().getThemeConfig().multiH5Paths != null) {
            if (getInstance().getThemeConfig().multiH5Paths.contains(path)) {
                return true;
            } else { // 需要继续判断本地下发的白名单路径
                return PATH_WHITELIST.contains(path);
            }
        } else {
            // fallback
            return PATH_WHITELIST.contains(path);
        }
    }
}
