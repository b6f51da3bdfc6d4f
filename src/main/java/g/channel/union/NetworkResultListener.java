/*
 * Receives a request's outcome; only onAvailable success supplies a non-null Network.
 */
package g.channel.union;

import android.net.Network;

public interface NetworkResultListener {
   void onNetworkResult(boolean success, Network network);
}
