package g.channel.union;

/**
 * State of the cashier's current trade kept between requests: the "sign" of its last query
 * answer.
 */
public class CashierSession {
    public static String pendingPlatform;
}
