/*
 * Holds compile-time build constants for the pay core builder module: its application id, release
 * build type, debugging disabled, version code, version name and flavor.
 */
package g.channel.union;

public final class PaycoreBuilderBuildConfig {

  public static final String APPLICATION_ID = "com.bytedance.ralrino.module.paycore.builder";
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 13100;

  public static final String FLAVOR = "tob";

  public static final String VERSION_NAME = "1.3.1.0";
}
