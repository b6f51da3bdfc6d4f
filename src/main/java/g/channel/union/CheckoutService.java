package g.channel.union;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the cashier page, either by starting it directly or by returning an Intent for the caller
 * to launch.
 */
public interface CheckoutService extends BaseService {
    
    /**
     * 启动收银台页面
     *
     * @param context 页面上下文
     */
    void startTTCJPayCheckoutCounterActivity(Context context);
    
    /**
     * 获取收银台页面Intent
     *
     * @param context 页面上下文
     * @return 收银台页面Intent
     */
    Intent getCheckoutCounterIntent(Context context);
}
