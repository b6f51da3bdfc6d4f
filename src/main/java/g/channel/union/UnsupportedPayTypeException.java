/*
 * Checked exception PayProcessManager throws when the prepay info names a pay way other than 1 or
 * 2.
 */
package g.channel.union;

public class UnsupportedPayTypeException extends Exception {
    private static final long serialVersionUID = -3470867146782854871L;
}
