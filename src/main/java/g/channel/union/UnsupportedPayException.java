/*
 * PayException with fixed code 219 and message "unsupported pay".
 */
package g.channel.union;

public class UnsupportedPayException extends PayException {

    private static final long serialVersionUID = -3470867146782854871L;

    public UnsupportedPayException() {
        super(219, "unsupported pay");
    }
}
