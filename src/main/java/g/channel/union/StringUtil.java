package g.channel.union;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * One line per log entry: line breaks become spaces.
     */
    public static String formatLog(String log) {
        return log.replaceAll("[\\r\\n]+", " ");
    }
}
