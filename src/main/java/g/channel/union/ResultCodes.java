package g.channel.union;

/**
 * 结果码和错误信息常量集合
 * 包含所有错误码、错误消息和操作状态码的定义
 */
public class ResultCodes {

    /** 操作成功 */
    public static final int SUCCESS = 0;

    /** 操作失败 */
    public static final int FAILURE = -1;

    // 基础错误码
    /** 操作被取消 */
    public static final int ERROR_CANCELLED = 1;

    /** 操作超时 */
    public static final int ERROR_TIMEOUT = 2;

    /** 无效参数 */
    public static final int ERROR_INVALID_PARAM = 3;

    /** 用户未登录 */
    public static final int ERROR_NOT_LOGGED_IN = 4;

    /** 服务器错误 */
    public static final int ERROR_SERVER = 5;

    /** 解析错误 */
    public static final int ERROR_PARSE = 6;

    /** IO错误 */
    public static final int ERROR_IO = 7;

    /** 取消登录 */
    public static final int ERROR_CANCEL_LOGIN = 8;

    /** 错误重试 */
    public static final int ERROR_RETRY = 9;

    // 网络相关错误码
    /** 网络不可用 */
    public static final int ERROR_NO_NETWORK = 1001;

    /** API响应错误 */
    public static final int ERROR_API_RESPONSE = 1002;

    /** SSL连接失败 */
    public static final int ERROR_SSL_FAILED = 1003;

    // 账号相关错误码
    /** 账号被锁定 */
    public static final int ERROR_ACCOUNT_LOCKED = 1004;

    /** 验证码已过期 */
    public static final int ERROR_CODE_EXPIRED = 1005;

    /** 验证码无效 */
    public static final int ERROR_CODE_INVALID = 1006;

    /** 手机号已存在 */
    public static final int ERROR_MOBILE_EXISTS = 1007;

    /** 手机号不存在 */
    public static final int ERROR_MOBILE_NOT_EXISTS = 1008;

    /** 密码错误 */
    public static final int ERROR_PASSWORD_WRONG = 1009;

    /** 密码格式错误 */
    public static final int ERROR_PASSWORD_FORMAT = 1010;

    /** 需要验证码 */
    public static final int ERROR_CAPTCHA_REQUIRED = 1011;

    /** 验证码错误 */
    public static final int ERROR_CAPTCHA_WRONG = 1012;

    /** 请求频率限制 */
    public static final int ERROR_RATE_LIMITED = 1013;

    // WAP登录相关错误码
    /** WAP登录失败 */
    public static final int ERROR_WAP_LOGIN_FAILED = 1201;

    /** WAP登录取消 */
    public static final int ERROR_WAP_LOGIN_CANCELLED = 1202;

    /** 手机绑定失败 */
    public static final int ERROR_BIND_MOBILE_FAILED = 1203;

    /** 手机绑定取消 */
    public static final int ERROR_BIND_MOBILE_CANCELLED = 1204;

    /** 注册失败 */
    public static final int ERROR_REGISTER_FAILED = 1205;

    /** 切换绑定失败 */
    public static final int ERROR_SWITCH_BIND_FAILED = 1206;

    /** 设备删除失败 */
    public static final int ERROR_DEVICE_DELETE_FAILED = 1057;

    /** 访客失败 */
    public static final int ERROR_VISITOR_FAILED = 1075;

    /** 确认绑定已存在 */
    public static final int ERROR_CONFIRM_BIND_EXIST = 2004;

    // 其他
    /** 其他错误 */
    public static final int ERROR_OTHER = 4000;

    // 账号相关错误码（扩展）
    /** 账号已绑定 */
    public static final int ERROR_ACCOUNT_BOUND = 1014;

    /** 票据无效 */
    public static final int ERROR_TICKET_INVALID = 1023;

    /** 票据过期 */
    public static final int ERROR_TICKET_EXPIRED = 1024;

    /** 登录取消 */
    public static final int ERROR_LOGIN_CANCELLED = 1030;

    /** 登录拒绝 */
    public static final int ERROR_LOGIN_DENIED = 1031;

    /** 认证失败 */
    public static final int ERROR_AUTH_FAILED = 1033;

    /** 认证取消 */
    public static final int ERROR_AUTH_CANCELLED = 1034;

    /** 绑定失败 */
    public static final int ERROR_BIND_FAILED = 1035;

    /** 解绑失败 */
    public static final int ERROR_UNBIND_FAILED = 1036;

    /** 更换手机失败 */
    public static final int ERROR_CHANGE_MOBILE_FAILED = 1038;

    /** 设置密码失败 */
    public static final int ERROR_SET_PASSWORD_FAILED = 1039;

    /** 重置密码失败 */
    public static final int ERROR_RESET_PASSWORD_FAILED = 1040;

    /** 注销账号失败 */
    public static final int ERROR_CANCEL_ACCOUNT_FAILED = 1041;

    /** 登出失败 */
    public static final int ERROR_LOGOUT_FAILED = 1042;

    /** 访客升级失败 */
    public static final int ERROR_VISITOR_UPGRADE_FAILED = 1045;

    /** 一键登录失败 */
    public static final int ERROR_ONE_LOGIN_FAILED = 1070;

    /** 一键登录取消 */
    public static final int ERROR_ONE_LOGIN_CANCELLED = 1071;

    /** 链式登录失败 */
    public static final int ERROR_CHAIN_LOGIN_FAILED = 1072;

    /** 分享登录失败 */
    public static final int ERROR_SHARE_LOGIN_FAILED = 1076;

    // 短信相关错误码
    /** 短信发送失败 */
    public static final int ERROR_SMS_SEND_FAILED = 1100;

    /** 短信验证码错误 */
    public static final int ERROR_SMS_CODE_WRONG = 1101;

    /** 短信发送次数超限 */
    public static final int ERROR_SMS_LIMIT = 1102;

    /** 短信验证码过期 */
    public static final int ERROR_SMS_EXPIRED = 1103;

    /** 短信未发送 */
    public static final int ERROR_SMS_NOT_SENT = 1104;

    /** 短信手机号无效 */
    public static final int ERROR_SMS_INVALID_MOBILE = 1105;

    /** 操作不支持 */
    public static final int ERROR_UNSUPPORTED = 1199;

    /**
     * SDK错误码常量
     */
    public interface SdkErrorCodes {
        /** Token无效 */
        int SDK_ERROR_TOKEN_INVALID = -1001;

        /** 应用无效 */
        int SDK_ERROR_APP_INVALID = -1002;

        /** 参数缺失 */
        int SDK_ERROR_PARAM_MISSING = -1003;

        /** 签名无效 */
        int SDK_ERROR_SIGN_INVALID = -1004;

        /** 时间戳无效 */
        int SDK_ERROR_TIMESTAMP_INVALID = -1005;

        /** 功能不支持 */
        int SDK_ERROR_NOT_SUPPORTED = -1006;
    }

    /**
     * 操作错误码常量
     * 网络操作相关的错误码
     */
    public interface OpErrorCodes {
        /** 连接超时 */
        int OP_ERROR_CONNECT_TIMEOUT = -13;

        /** 网络错误 */
        int OP_ERROR_NETWORK_ERROR = -15;

        /** 无连接 */
        int OP_ERROR_NO_CONNECTION = -12;

        /** 服务器忙 */
        int OP_ERROR_SERVER_BUSY = -14;

        /** 无效响应 */
        int OP_ERROR_INVALID_RESPONSE = -16;

        /** SSL错误 */
        int OP_ERROR_SSL = -17;

        /** DNS错误 */
        int OP_ERROR_DNS = -18;

        /** 代理错误 */
        int OP_ERROR_PROXY = -19;

        /** 操作取消 */
        int OP_ERROR_CANCELLED = -20;

        /** 未知主机 */
        int OP_ERROR_UNKNOWN_HOST = -21;

        /** 连接重置 */
        int OP_ERROR_RESET = -22;

        /** EOF错误 */
        int OP_ERROR_EOF = -23;

        /** 解析错误 */
        int OP_ERROR_PARSE = -24;

        /** 连接关闭 */
        int OP_ERROR_CLOSED = -25;
    }

    /**
     * 错误消息常量
     * 各种错误的默认消息文本
     */
    public interface ErrorMessages {
        /** 未知错误消息 */
        String UNKNOWN_ERROR_MSG = "unknown";

        /** 空响应消息 */
        String NULL_RESPONSE_MSG = "response null";

        /** 上下文为空消息 */
        String CONTEXT_IS_NULL_MSG = "context_is_null";

        /** 无网络消息 */
        String NO_NETWORK_MSG = "no net work";
    }
}
