package g.channel.union;

/**
 * Told on the main thread once a response has been handed to its callback.
 */
public interface MainThreadCallback {
    void onSuccess();
}
