/*
 * Lazily created singleton that holds four optional SDK services. init creates each one by
 * reflection from a fixed class name. A getter returns null until init has run, or when that class
 * could not be created.
 */
package g.channel.union;

public class ServiceManager {
    
    private static ServiceManager instance;
    
    private PaymentService paymentService;
    private WithdrawService withdrawService;
    private CheckoutService checkoutService;
    private AlipayAuthService alipayAuthService;
    
    private ServiceManager() {
    }
    
    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }
    
    public PaymentService getPaymentService() {
        return paymentService;
    }
    
    public WithdrawService getWithdrawService() {
        return withdrawService;
    }
    
    public CheckoutService getCheckoutService() {
        return checkoutService;
    }
    
    public AlipayAuthService getAlipayAuthService() {
        return alipayAuthService;
    }
    
    /**
     * Must run before any getter is useful; calling it again replaces all four services with new
     * instances.
     */
    public void init() {
        paymentService = (PaymentService) createService("com.android.ttcjpaysdk.thirdparty.TTCJPayThirdPartyPaymentService");
        withdrawService = (WithdrawService) createService("com.android.ttcjpaysdk.paymanager.TTCJPayWithdrawService");
        checkoutService = (CheckoutService) createService("com.android.ttcjpaysdk.TTCJPayPaymentService");
        alipayAuthService = (AlipayAuthService) createService("com.android.ttcjpaysdk.auth.TTCJPayAlipayAuthService");
    }
    
    private BaseService createService(String name) {
        try {
            // Needs a public no-argument constructor; a missing class, a failed construction or a
            // class that is not a BaseService all yield null instead of an exception.
            return (BaseService) Class.forName(name).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
