package g.channel.union;

/**
 * A result waiting in OneClickLoginManager's handler for its callback: a Bundle on success, a
 * LoginErrorInfo on failure.
 */
class PendingResult {
    final AuthCallback callback;
    final Object payload;

    PendingResult(AuthCallback callback, Object payload) {
        this.callback = callback;
        this.payload = payload;
    }
}
