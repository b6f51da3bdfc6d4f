/*
 * Holds int constants grouped by kind in nested holder classes, none of which can be instantiated.
 */
package g.channel.union;

public final class OpenResourceIds {

    /**
     * The private constructor and the final modifier leave the class usable only as a namespace
     * for the constants.
     */
    private OpenResourceIds() {}

    /**
     * Within this group the values rise in the same order as the names.
     */
    public static final class ResourceStrings {
        /**
         * These are compile-time constants, so Java copies their values into any class that reads
         * them. After changing one, recompile those readers or they keep the old value.
         */
        public static final int app_name = 805961767;
        public static final int bd_open_error_tips_cancel = 805961776;
        public static final int bd_open_network_error_confirm = 805961777;
        public static final int bd_open_network_error_tips = 805961778;
        public static final int bd_open_network_error_title = 805961779;
        public static final int bd_open_ssl_cancel = 805961780;
        public static final int bd_open_ssl_continue = 805961781;
        public static final int bd_open_ssl_error = 805961782;
        public static final int bd_open_ssl_expired = 805961783;
        public static final int bd_open_ssl_mismatched = 805961784;
        public static final int bd_open_ssl_notyetvalid = 805961785;
        public static final int bd_open_ssl_ok = 805961786;
        public static final int bd_open_ssl_untrusted = 805961787;
        public static final int bd_open_ssl_warning = 805961788;
        public static final int open_error_tips_cancel = 805962065;
        public static final int open_error_tips_common = 805962066;
        public static final int open_network_error_confirm = 805962067;
        public static final int open_network_error_tips = 805962068;
        public static final int open_network_error_title = 805962069;
        public static final int open_title_bar_back = 805962070;
        public static final int open_title_bar_title = 805962071;

        private ResourceStrings() {}
    }

    /**
     * Layout constants, with values rising in name order like the string group.
     */
    public static final class ResourceLayouts {
        public static final int tt_bd_open_base_web_authorize = 805896323;
        public static final int tt_bd_open_network_error_dialog = 805896324;
        public static final int tt_open_header_view = 805896420;
        public static final int tt_open_loading_view = 805896421;

        private ResourceLayouts() {}
    }

    /**
     * View constants. Their values are compared only as whole ints, so keep each one distinct
     * within the group.
     */
    public static final class ResourceViews {
        public static final int bd_open_header_view = 805765162;
        public static final int bd_open_loading_group = 805765163;
        public static final int bd_open_rl_container = 805765164;
        public static final int bd_open_tv_confirm = 805765165;
        public static final int bd_open_tv_content = 805765166;
        public static final int bd_open_tv_title = 805765167;
        public static final int loading_txt = 805765419;
        public static final int progress_bar = 805765456;
        public static final int txt_cancel = 805766184;

        /**
         * Each holder has a private constructor as well, so none of the groups can be instantiated
         * either.
         */
        private ResourceViews() {}
    }

}
