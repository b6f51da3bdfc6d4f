package g.channel.union;

/**
 * Whether the visitor upgrade screen has been destroyed.
 */
public class VisitorUpgradeState {
    private static volatile boolean destroyed;

    public static void setDestroyed(boolean value) {
        destroyed = value;
    }
}
