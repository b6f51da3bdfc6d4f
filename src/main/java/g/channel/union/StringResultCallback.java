/*
 * Receives a single string result; null here means failure.
 */
package g.channel.union;

public interface StringResultCallback {
    void onResult(String result);
}
