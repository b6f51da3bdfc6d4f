/*
 * Holds the SDK version string in a public, non-final static field.
 */
package g.channel.union;

public class SdkVersion {
   public static String VERSION = "1";
}
