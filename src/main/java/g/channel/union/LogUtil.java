/*
 * Gates logcat output under the "UniAccount" tag behind a debug flag. detectDebugFile sets that
 * flag once it finds a marker file on mounted external storage, and nothing ever clears it.
 * logError is the one method that logs while the flag is off.
 */
package g.channel.union;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class LogUtil {
   private static boolean debugEnabled;

   // Verbose logging is switched on by a marker file on external storage.
   public static void detectDebugFile() {
      try {
         if ("mounted".equals(Environment.getExternalStorageState())) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mmd.xv1";
            File file = new File(path);
            if (file.exists()) {
               debugEnabled = true;
            }
         }
      } catch (Exception e) {
      }
   }

   public static void logInfo(String message) {
      if (debugEnabled) {
         Log.i("UniAccount", "3.1.0AL02B0307 " + message);
      }
   }

   public static void logError(String message) {
      Log.e("UniAccount", "3.1.0AL02B0307" + message);
   }

   public static void logException(Exception e) {
      if (debugEnabled) {
         e.printStackTrace();
      }
   }

   public static void d(String message) {
      if (debugEnabled) {
         Log.d("UniAccount", message);
      }
   }

   public static void logDebugError(String message) {
      if (debugEnabled) {
         Log.e("UniAccount", "3.1.0AL02B0307" + message);
      }
   }
}
