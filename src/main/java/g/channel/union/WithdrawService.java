package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Withdraw flow operations. These are obtained from ServiceManager, which returns null when no
 * implementation could be loaded.
 */
public interface WithdrawService extends BaseService {
    
    /**
     * 获取特定活动号
     *
     * @return 特定活动号
     */
    String getSpecificCampaignNo();
    
    /**
     * 设置特定活动号
     *
     * @param campaignNo 活动号
     */
    void setSpecificCampaignNo(String campaignNo);
    
    /**
     * 启动提现首页Activity
     *
     * @param context 上下文
     */
    void startTTCJPayWithdrawMainActivity(Context context);
    
    /**
     * 上报绑定手机事件
     *
     * @param context 页面上下文
     * @param event   事件标识
     * @param params  事件参数
     */
    void uploadBindPhoneEvent(Context context, String event, Map<String, String> params);
    
    /**
     * 获取提现创建请求
     *
     * @param callback 回调
     * @return 提现创建请求
     */
    RequestCall getWithdrawCreateRequest(RequestCallback callback);
    
    /**
     * 提现创建结果处理
     *
     * @param context       上下文
     * @param response      响应体
     * @param loadingHandle 加载事件接口
     */
    void processWithdrawCreateResponse(Context context, JSONObject response, boolean isClose, long startTime,
                                       PayUtils.LoadingHandle loadingHandle);
    
    
    /**
     * 启动忘记密码页面
     *
     * @param context 上下文
     */
    void startTTCJPayForgotPasswordActivity(Context context);
    
    
    /**
     * 获取密码组件Activity Intent
     *
     * @param context 上下文
     * @return Activity Intent
     */
    Intent getTTCJPayPasswordComponentActivityIntent(Context context);
    
    
    /**
     * 启动银行卡页面
     *
     * @param context    上下文
     * @param campaignNo 活动号
     */
    void startTTCJPayBankCardActivity(Context context, String campaignNo);
    
    
    /**
     * 获取银行卡页面Activity Intent
     *
     * @param context 上下文
     * @return Activity Intent
     */
    Intent getTTCJPayBankCardActivityIntent(Context context);
    
    /**
     * 启动卡激活页面
     *
     * @param activity   当前Activity
     * @param campaignNo 活动号
     */
    void startActivateCardActivityForPay(Activity activity, String campaignNo);
    
    /**
     * 获取UnionPass与ULPay参数
     *
     * @param context  上下文
     * @param callback 回调
     */
    void fetchUnionPassAndULPayParams(final Context context, final Callback2 callback);
    
    /**
     * 支付场景下获取UnionPass与ULPay参数
     *
     * @param context  上下文
     * @param callback 回调
     */
    void fetchUnionPassAndULPayParamsForPay(final Context context, final Callback2 callback);
    
    /**
     * 异步回调
     */
    interface Callback2 {
        /**
         * Fires once the request has finished, a failed one included; this interface declares no
         * separate failure path. It is a different type from PaymentService.Callback2 despite the
         * shared name, so check which one is imported.
         */
        void onSuccess();
    }
}
