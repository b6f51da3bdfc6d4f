package g.channel.union;

/**
 * A callback that can be cancelled; subclasses hear of it through onCancel.
 */
public abstract class CancelableTask implements Cancelable {

    protected void onCancel() {
    }
}
