/*
 * Groups negative integer error codes; each numbered constant is its suffix negated.
 */
package g.channel.union;

public class ErrorCodes {
    public static final int
            ERROR_CODE_4001 = -4001,
            ERROR_CODE_4201 = -4201,
            ERROR_CODE_3000 = -3000,
            ERROR_CODE_16000 = -16000,
            ERROR_CODE_UNKNOWN = -1;
}
