/*
 * Holds fixed build constants: a release, non-debug build with its application ID, flavor, version
 * code and version name.
 */
package g.channel.union;

public final class BuildConfig2 {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bytedance.ugame.module.floating.impl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tob";
    public static final int VERSION_CODE = 13100;
    public static final String VERSION_NAME = "1.3.1.0";
}
