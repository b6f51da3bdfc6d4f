package g.channel.union;

/**
 * For operations that can be stopped after they have started.
 */
public interface Cancelable {
    void cancel();
}
