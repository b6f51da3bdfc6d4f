/*
 * Holds fixed build constants: an application id, a release build type, a flavor, a version code
 * and name, and a false debug flag.
 */
package g.channel.union;

public final class BuildInfo {
  public static final String APPLICATION_ID = "com.bytedance.ugame.module.reddot.impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 13100;
  public static final String VERSION_NAME = "1.3.1.0";
  public static final boolean DEBUG = false;
}
