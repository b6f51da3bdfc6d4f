package g.channel.union;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录相关常量
 */
public interface LoginConstants {
    
    /**
     * 登录来源
     */
    interface LoginSource {
        /** 普通登录 */
        String SOURCE_NORMAL = "normal";
        /** 轮询登录 */
        String SOURCE_POLLING = "polling";
        /** 启动登录 */
        String SOURCE_BOOT = "boot";
        /** WAP登录 */
        String SOURCE_WAP_LOGIN = "wap_login";
        /** 登录 */
        String SOURCE_LOGIN = "login";
    }
    
    /**
     * 登录开关
     */
    interface Toggle {
        /** 默认开关 */
        int DEFAULT = -1;
        /** 启用模式 */
        int MODE_ENABLED = 1;
        /** 禁用模式 */
        int MODE_DISABLED = 0;
    }
    
    /**
     * 登录状态
     */
    interface LoginState {
        /** 空闲状态 */
        int STATE_IDLE = 0;
        /** 加载中状态 */
        int STATE_LOADING = 1;
        /** 成功状态 */
        int STATE_SUCCESS = 2;
        /** 失败状态 */
        int STATE_FAILED = 3;
    }
    
    /**
     * 登出原因
     */
    interface LogoutReason {
        /** 用户主动登出 */
        String LOGOUT_USER = "user_logout";
        /** SDK过期登出 */
        String LOGOUT_SDK_EXPIRED = "sdk_expired_logout";
        /** 取消账号登出 */
        String LOGOUT_CANCEL_ACCOUNT = "cancel_account_logout";
    }
    
    /**
     * 内部注解接口
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Internal {}
    
    /**
     * 阶段注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Stage {}
    
    /**
     * 受限注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Restricted {}
    
    /**
     * 渠道注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Channel {}
    
    /**
     * 认证模式注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AuthMode {}
    
    /**
     * 字符串代码注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StringCode {}
}
