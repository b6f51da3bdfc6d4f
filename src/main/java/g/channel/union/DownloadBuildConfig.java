/*
 * Compile-time build constants for the download module; since they are inlined into code that
 * references them, changing a value requires rebuilding those classes.
 */
package g.channel.union;

public final class DownloadBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ralrino.module.download";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 13100;
  public static final String VERSION_NAME = "1.3.1.0";
}
