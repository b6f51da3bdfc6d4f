/*
 * Declares a deprecated single-method callback that receives a CallbackResult.
 */
package g.channel.union;

interface LegacyResultCallback {

    @Deprecated
    void onResult(CallbackResult result);

}
