/*
 * Holds a second set of int constants grouped by kind in five nested holder classes, each of which
 * blocks instantiation.
 */
package g.channel.union;

public final class TikTokResourceIds {

    /**
     * The private constructor makes the outer class a namespace only.
     */
    private TikTokResourceIds() {}

    /**
     * String constants, with values rising in name order from tiktok_loading onward.
     */
    public static final class TikTokStrings {
        /**
         * Compile-time constants are copied into the classes that read them, so changing a value
         * here needs those classes recompiled.
         */
        public static final int tiktok_loading = 805962118;
        public static final int tiktok_open_error_tips_cancel = 805962119;
        public static final int tiktok_open_network_error_confirm = 805962120;
        public static final int tiktok_open_network_error_tips = 805962121;
        public static final int tiktok_open_network_error_title = 805962122;
        public static final int tiktok_open_ssl_cancel = 805962123;
        public static final int tiktok_open_ssl_continue = 805962124;
        public static final int tiktok_open_ssl_error = 805962125;
        public static final int tiktok_open_ssl_expired = 805962126;
        public static final int tiktok_open_ssl_mismatched = 805962127;
        public static final int tiktok_open_ssl_notyetvalid = 805962128;
        public static final int tiktok_open_ssl_ok = 805962129;
        public static final int tiktok_open_ssl_untrusted = 805962130;
        public static final int tiktok_open_ssl_warning = 805962131;

        private TikTokStrings() {}
    }

    /**
     * Three layout constants with consecutive values.
     */
    public static final class TikTokLayouts {
        public static final int tiktok_layout_open_loading_view = 805896293;
        public static final int tiktok_layout_open_network_error_dialog = 805896294;
        public static final int tiktok_layout_open_web_authorize = 805896295;

        private TikTokLayouts() {}
    }

    /**
     * View constants, consecutive in name order. Keep each one distinct, because lookups compare
     * the whole int.
     */
    public static final class TikTokViews {
        public static final int tiktok_cancel = 805765570;
        public static final int tiktok_open_auth_tv_confirm = 805765571;
        public static final int tiktok_open_auth_tv_content = 805765572;
        public static final int tiktok_open_auth_tv_title = 805765573;
        public static final int tiktok_open_header_view = 805765574;
        public static final int tiktok_open_loading_group = 805765575;
        public static final int tiktok_open_rl_container = 805765576;

        private TikTokViews() {}
    }

    /**
     * Two drawable constants, the icon followed by its selector.
     */
    public static final class TikTokDrawables {
        public static final int tiktok_icon_web_authorize_titlebar_back = 805699781;
        public static final int tiktok_selector_web_authorize_titlebar_back = 805699782;

        private TikTokDrawables() {}
    }

    /**
     * Color constants for the loading view and the network error dialog, consecutive in name
     * order.
     */
    public static final class TikTokColors {
        public static final int tiktok_loading_view_background = 805568645;
        public static final int tiktok_loading_view_text_color = 805568646;
        public static final int tiktok_network_error_button_color = 805568647;
        public static final int tiktok_network_error_content_color = 805568648;
        public static final int tiktok_network_error_dialog_bg = 805568649;
        public static final int tiktok_network_error_title_color = 805568650;

        /**
         * Every holder repeats the private-constructor pattern, so none of them can be
         * instantiated.
         */
        private TikTokColors() {}
    }

}
