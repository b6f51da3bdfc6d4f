/*
 * Callback with one method for confirm and one for cancel.
 */
package g.channel.union;

public interface UnionActionListener {
    void onConfirm();

    void onCancel();
}
