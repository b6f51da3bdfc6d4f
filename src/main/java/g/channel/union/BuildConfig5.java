/*
 * Release build constants for the tob flavor, version 1.3.1.0. DEBUG comes from
 * Boolean.parseBoolean, so it is set at class load rather than inlined as a compile-time constant.
 */
package g.channel.union;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig5 {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bytedance.ralrino.module.popup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 13100;
  public static final String VERSION_NAME = "1.3.1.0";
}
