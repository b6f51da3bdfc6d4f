/*
 * Kinds of connection: none, Wi-Fi, mobile, or mobile by generation.
 */
package g.channel.union;

public class NetworkStatus {
    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G, WIFI
    }
}
