package g.channel.union;

/**
 * 资源ID常量集合
 * 包含所有字符串资源和弹窗资源的ID定义
 */
public final class ResourceIds2 {

    /**
     * 字符串资源ID集合
     * 包含所有应用中使用的字符串资源ID，按功能分组管理
     */
    public static final class StringIds {

        /** 错误信息相关资源ID */
        /** 未知错误提示文本 */
        public static final int error_unknown = 805961801;
        /** 网络不可用提示文本 */
        public static final int error_no_network = 805961799;
        /** SSL连接失败提示文本 */
        public static final int error_ssl = 805961800;

        /** 接口调用错误提示文本 */
        public static final int invoke_api_error = 805962059;
        /** 应用名称文本 */
        public static final int app_name = 805961767;
        /** SDK版本参数错误提示文本 */
        public static final int sdk_version_params_error = 805962091;
        /** 配置接口错误提示文本 */
        public static final int config_api_error = 805961790;
        /** 微信未安装提示文本 */
        public static final int toast_weixin_not_install = 805962132;

        /** 各平台账号名称资源ID */
        /** Google账号名称 */
        public static final int ss_account_pname_google = 805962099;
        /** Twitter账号名称 */
        public static final int ss_account_pname_twitter = 805962112;
        /** Facebook账号名称 */
        public static final int ss_account_pname_fb = 805962095;
        /** Huawei账号名称 */
        public static final int ss_account_pname_huawei = 805962100;
        /** 火山账号名称 */
        public static final int ss_account_pname_huoshan = 805962101;
        /** Line账号名称 */
        public static final int ss_account_pname_line = 805962105;
        /** VK账号名称 */
        public static final int ss_account_pname_vk = 805962113;
        /** KakaoTalk账号名称 */
        public static final int ss_account_pname_kakao = 805962104;
        /** Instagram账号名称 */
        public static final int ss_account_pname_instagram = 805962102;
        /** Flipchat账号名称 */
        public static final int ss_account_pname_flipchat = 805962096;
        /** Flyme账号名称 */
        public static final int ss_account_pname_flyme = 805962097;
        /** Gogokid账号名称 */
        public static final int ss_account_pname_gogokid = 805962098;
        /** 抖音账号名称 */
        public static final int ss_account_pname_douyin = 805962093;
        /** QQ账号名称 */
        public static final int ss_account_pname_tencent = 805962110;
        /** 微信账号名称 */
        public static final int ss_account_pname_weixin = 805962115;
        /** 微博账号名称 */
        public static final int ss_account_pname_weibo = 805962114;
        /** 邮箱账号名称 */
        public static final int ss_account_pname_email = 805962094;
        /** 手机号账号名称 */
        public static final int ss_account_pname_mobile = 805962106;
        /** Telecom账号名称 */
        public static final int ss_account_pname_telecom = 805962109;
        /** Qzone账号名称 */
        public static final int ss_account_pname_qzone = 805962107;
        /** 头条账号名称 */
        public static final int ss_account_pname_toutiao = 805962111;
        /** Renren账号名称 */
        public static final int ss_account_pname_renren = 805962108;
        /** Xiaomi账号名称 */
        public static final int ss_account_pname_xiaomi = 805962116;
        /** Kaixin账号名称 */
        public static final int ss_account_pname_kaixin = 805962103;

        /** 私有构造函数，防止实例化 */
        private StringIds() {
        }
    }

    /**
     * 弹窗资源ID集合
     * 包含弹窗相关的资源ID定义
     */
    public static final class PopupIds {

        /** 关闭弹窗文本页面ID */
        public static final int close_popup_textpage = 805699681;

        /** 私有构造函数，防止实例化 */
        private PopupIds() {
        }
    }

    /** 私有构造函数，防止实例化 */
    private ResourceIds2() {
    }
}
