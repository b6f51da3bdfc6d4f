package g.channel.union;

import android.content.Context;

/**
 * Client factories build a new object per call; the settings provider is one shared instance.
 */
public class ServiceFactory {
    /**
     * 构造ApiClient实例
     */
    public static ApiClient createRequestService(final Context ctx) {
        return new RequestService2(ctx);
    }

    /**
     * 获取AccountService单例
     */
    public static AccountService getSettingsProvider(final Context context) {
        return SettingsStore.getInstance(context);
    }

    /**
     * 构造HttpClient2实例
     */
    public static HttpClient2 createSubscriptionService(final Context ctx) {
        return new SubscriptionService(ctx);
    }
}
