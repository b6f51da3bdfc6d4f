/*
 * Maps integer codes both ways using fixed switch tables. fromAuthType reverses toAuthType for
 * inputs 1 to 4, and any code not in a table gives -1.
 */
package g.channel.union;

public class AuthTypeMapper {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;

    /**
     * 1 gives 5, 2 stays 2, and 3 and 4 swap, so toAuthType(3) is 4.
     */
    public static int toAuthType(int riskType) {
        switch (riskType) {
            case CODE_1:
                return CODE_5;
            case CODE_2:
                return CODE_2;
            case CODE_3:
                return CODE_4;
            case CODE_4:
                return CODE_3;
            default:
                return -1;
        }
    }

    /**
     * This is the inverse table, so fromAuthType(5) is 1, while an input of 1 returns -1.
     */
    public static int fromAuthType(final int authType) {
        switch (authType) {
            case CODE_2:
                return CODE_2;
            case CODE_3:
                return CODE_4;
            case CODE_4:
                return CODE_3;
            case CODE_5:
                return CODE_1;
            default:
                return -1;
        }
    }
}
