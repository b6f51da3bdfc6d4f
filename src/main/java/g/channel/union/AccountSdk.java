/*
 * Holds the process-wide config and session in static volatile fields, so a value set on one
 * thread is seen by others. init must run before getConfig, which throws until then, and the
 * session may stay null.
 */
package g.channel.union;

public class AccountSdk {
    private static volatile AppConfig config;
    private static volatile Session session;

    public static void init(AppConfig config) {
        // A null config is ignored, so any earlier config stays in place.
        if (config == null) {
            return;
        }
        AccountSdk.config = config;
        ServiceRegistry.register(AccountService.class, ServiceFactory.getSettingsProvider(AccountSdk.config.getApplicationContext()));
    }

    public static AppConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("not init TTAccount config");
        }
        return config;
    }

    public static void setSession(Session session) {
        AccountSdk.session = session;
    }

    public static Session getSession() {
        return session;
    }
}
