package g.channel.union;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bytedance.sdk.account.open.aweme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "overseas";
  public static final String FLAVOR_NAME = "overseas";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String SDK_VERSION = "0.0.1.5";
}
