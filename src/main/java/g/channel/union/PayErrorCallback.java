/*
 * Declares a callback that receives an error code and message.
 */
package g.channel.union;

public interface PayErrorCallback {

    void onError(int errorCode, String errorMessage);
}
