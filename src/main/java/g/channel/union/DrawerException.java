/*
 * Checked exception with no extra fields that declares its own serialVersionUID for serialization.
 */
package g.channel.union;

public class DrawerException extends Exception {
    private static final long serialVersionUID = 5091118069871535409L;
}
