package g.channel.union;

public class ParseUtils {

    /** The string as a long, or fallback when it is empty or not a number. */
    public static long toLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
