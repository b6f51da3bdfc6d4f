/*
 * Gives the fixed path of the SDK log file: "logs/sdk.log" inside the app's internal files
 * directory.
 */
package g.channel.union;

import android.content.Context;

import java.io.File;

public class LogFileHelper {
    public static File getLogFile(Context context) {
        return new File(new File(context.getFilesDir(), "logs"), "sdk.log");
    }
}
