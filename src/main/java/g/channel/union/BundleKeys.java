package g.channel.union;

/**
 * 结果数据Bundle键名常量
 */
public class BundleKeys {

    // 基础响应字段
    /** 响应码 */
    public static final String CODE = "code";
    /** 错误码 */
    public static final String ERROR_CODE = "error_code";
    /** 描述信息 */
    public static final String DESCRIPTION = "description";
    /** 对话框提示 */
    public static final String DIALOG_TIPS = "dialog_tips";
    /** 名称 */
    public static final String NAME = "name";
    /** 数据对象 */
    public static final String DATA = "data";

    // 授权相关字段
    /** 授权令牌 */
    public static final String AUTH_TOKEN = "auth_token";

    // 状态标志字段
    /** 会话是否过期 */
    public static final String SESSION_EXPIRED = "session_expired";
    /** 是否连接切换 */
    public static final String CONNECT_SWITCH = "connect_switch";
    /** 是否连接存在 */
    public static final String CONNECT_EXIST = "connect_exist";
    /** 新的平台 */
    public static final String NEW_PLATFORM = "new_platform";
    /** 确认绑定额外提示信息 */
    public static final String EXTRA_CONFIRM_BIND_EXIST_TIPS = "extra_confirm_bind_exist_tips";
    /** 错误提示信息附加刷新 */
    public static final String ERROR_TIP_AUTO_REFRESH_INFO = "error_tip_auto_refresh_info";

    /** 10分钟（毫秒） */
    public static final long TEN_MINUTES_MS = 1000L * 60L * 10L;

    // 标志值
    /** 标志值 "1" */
    public static final String FLAG_TRUE = "1";

    // 错误信息字段
    /** 错误信息提示 */
    public static final String BUNDLE_ERROR_TIP = "bundle_error_tip";
    /** 额外授权令牌 */
    public static final String EXTRA_AUTH_TOKEN = "extra_auth_token";
    /** 协议页类型 */
    public static final String KEY_PROTOCOL_TYPE = "protocol_type";
}
