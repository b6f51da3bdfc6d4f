package g.channel.union;

/**
 * Result of a carrier auth request: code 1 with the answer, 2 on failure.
 */
public interface AuthListener {
    void onResult(int code, String result);
}
