/*
 * Fixed build settings: a release build of the tob flavor with debugging off, plus its application
 * id and version values.
 */
package g.channel.union;

public final class BuildConfig3 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ralrino.module.paycore.impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 13100;
  public static final String VERSION_NAME = "1.3.1.0";
}
