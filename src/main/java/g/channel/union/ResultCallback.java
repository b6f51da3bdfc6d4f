/*
 * Public single-method callback that receives a CallbackResult.
 */
package g.channel.union;

public interface ResultCallback {
    void onResult(CallbackResult result);
}
