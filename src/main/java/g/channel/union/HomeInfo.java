/*
 * Holds the drawer home data that Gson parses from JSON: a tab list and a horizontal list, both of
 * TabItem entries. Each TabItem carries server fields mapped by @SerializedName. It also has
 * resource ids that are set only when createDefaultTab builds a built-in tab locally from Android
 * string and drawable resources.
 */
package g.channel.union;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeInfo {

    @SerializedName("tab_list")
    public List<TabItem> tabList;

    @SerializedName("horizontal_list")
    public List<TabItem> horizontalList;

    /**
     * A tab comes either from the server, with title, icon URLs, content and target type, or from
     * createDefaultTab, with a tabType and local resource ids.
     */
    public static class TabItem {

        // 默认 tab 类型
        public static final int TAB_ACTIVITY = 0; // 活动
        public static final int TAB_NOTICE = 1; // 公告
        public static final int TAB_GIFT = 2; // 礼包
        public static final int TAB_MY_ASSETS = 3; // 我的资产
        public static final int TAB_OTHER = 4; // 更多

        public static final int TYPE_OTHER = 3; // 其他类型

        /**
         * Target codes for the type field; no code 3 is defined here.
         */
        public static final int TARGET_NONE = 0;
        public static final int TARGET_PAGE = 1;
        public static final int TARGET_WEB = 2;
        public static final int TARGET_ORDER = 4;
        public static final int TARGET_SUBPAGE = 5;
        public static final int TARGET_ACTION = 6;
        public static final int TARGET_MINI_APP = 7;

        @SerializedName("title")
        public String title; // 标题

        @SerializedName("desc")
        public String desc; // 简介

        @SerializedName("icon")
        public String icon; // 图标

        @SerializedName("detail_icon")
        public String detailIcon; // 详情页标题icon

        @SerializedName("default")
        public int defaultFlag; // 是否默认选中

        @SerializedName("content")
        public String content; // 内容

        /**
         * Holds the target_type JSON value, which is compared against the TARGET_ codes; a tab
         * built by createDefaultTab keeps 0, which equals TARGET_NONE.
         */
        @SerializedName("target_type")
        public int type; // 类型

        /**
         * Boxed, so these stay null on tabs parsed from JSON; only the private constructor and
         * createDefaultTab set them.
         */
        @Expose
        public Integer tabType; // Tab 类型
        @Expose
        public Integer iconRes; // icon res
        @Expose
        public Integer iconTitleRes; // 详情页标题 icon res

        /**
         * No-argument constructor that Gson can use when it creates items from JSON.
         */
        public TabItem() {

        }

        public TabItem(String title, String desc, String icon, String detailIcon, int defaultFlag, String content, int type) {
            this.title = title;
            this.desc = desc;
            this.icon = icon;
            this.detailIcon = detailIcon;
            this.defaultFlag = defaultFlag;
            this.content = content;
            this.type = type;
        }

        /**
         * Used only by createDefaultTab; icon, detailIcon and content stay null, and defaultFlag
         * and type stay 0.
         */
        private TabItem(int tabType, String title, String desc, int iconRes) {
            this.tabType = tabType;
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
        }

        /**
         * Returns null for any tabType outside TAB_ACTIVITY to TAB_OTHER, so callers must handle
         * null. isOnlyTabItem affects only TAB_MY_ASSETS: true picks its full title and false
         * picks the short one.
         */
        public static TabItem createDefaultTab(Context context, int tabType, boolean isOnlyTabItem) {
            switch (tabType) {
                case TAB_ACTIVITY:
                    return new TabItem(tabType,
                            context.getString(R.string.union_drawer_default_tab_activity),
                            context.getString(R.string.union_drawer_default_tab_activity_hint),
                            R.drawable.union_drawer_icon_activity);
                case TAB_NOTICE:
                    TabItem noticeTab = new TabItem(tabType,
                            context.getString(R.string.union_drawer_default_tab_notice),
                            context.getString(R.string.union_drawer_default_tab_notice_hint),
                            R.drawable.union_drawer_icon_notice);
                    // Only the notice and gift tabs get a detail title icon; the other tabs leave
                    // iconTitleRes null.
                    noticeTab.iconTitleRes = R.drawable.union_drawer_icon_notice_title;
                    return noticeTab;
                case TAB_GIFT:
                    TabItem giftTab = new TabItem(tabType,
                            context.getString(R.string.union_drawer_default_tab_gift),
                            context.getString(R.string.union_drawer_default_tab_gift_hint),
                            R.drawable.union_drawer_icon_gift);
                    giftTab.iconTitleRes = R.drawable.union_drawer_icon_gift_title;
                    return giftTab;
                case TAB_MY_ASSETS:
                    return new TabItem(tabType,
                            isOnlyTabItem ?
                                    context.getString(R.string.union_drawer_default_tab_my_assets) :
                                    context.getString(R.string.union_drawer_default_tab_my_assets_short),
                            context.getString(R.string.union_drawer_default_tab_my_assets_hint),
                            R.drawable.union_drawer_icon_my_assets);
                case TAB_OTHER:
                    return new TabItem(tabType,
                            context.getString(R.string.union_drawer_default_tab_other),
                            context.getString(R.string.union_drawer_default_tab_other_hint),
                            R.drawable.union_drawer_icon_other);
            }
            return null;
        }

    }

}
