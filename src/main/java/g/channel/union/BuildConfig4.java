/*
 * Holds fixed build constants for this module: application id, release build type, flavor, version
 * code and name, and a disabled debug flag.
 */
package g.channel.union;

public final class BuildConfig4 {
  public static final String APPLICATION_ID = "com.bytedance.ugame.module.drawer.impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 13100;
  public static final String VERSION_NAME = "1.3.1.0";
  public static final boolean DEBUG = false;
}
