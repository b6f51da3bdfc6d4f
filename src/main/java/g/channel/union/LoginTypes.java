/*
 * String constants naming the guest, mobile and two channel login types.
 */
package g.channel.union;

public class LoginTypes {

  public final static String GUEST_TYPE = "guest";

  public final static String MOBILE_TYPE = "mobile";

  public final static String AWEME_V2_TYPE = "aweme_v2";

  public final static String TOUTIAO_V2_TYPE = "toutiao_v2";
}
