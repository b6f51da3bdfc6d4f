package g.channel.union;

/**
 * The account SDK's services by interface, kept in the shared service registry.
 */
public class ServiceRegistry {

    public static <T> void register(Class<T> type, T service) {
        com.ralrino.ServiceRegistry.registerService(type, service);
    }

    public static <T> T get(Class<T> type) {
        return com.ralrino.ServiceRegistry.getService(type);
    }
}
