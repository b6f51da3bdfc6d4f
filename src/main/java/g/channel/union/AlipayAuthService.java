package g.channel.union;

import android.app.Activity;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayAlipayAuthCallback;

/**
 * 支付宝认证服务接口
 */
public interface AlipayAuthService extends BaseService {
    
    /**
     * 支付宝认证
     */
    void authAlipay(Activity context, String campaignNo, boolean success, TTCJPayAlipayAuthCallback callback);
}
