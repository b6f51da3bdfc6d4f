/*
 * Network callback that, when a network becomes available, cancels and clears the helper's shared
 * timeout timer and reports success with that network. It reports only while that timer is still
 * set, so a network arriving after the timeout cleared it goes unreported. An exception reports
 * failure instead.
 */
package g.channel.union;

import android.net.ConnectivityManager;
import android.net.Network;

final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
   private NetworkRequestHelper helper;
   private NetworkResultListener listener;

   NetworkAvailableCallback(NetworkRequestHelper helper,NetworkResultListener listener) {
      this.helper = helper;
      this.listener = listener;
   }

   @Override
   public final void onAvailable(Network network) {
      super.onAvailable(network);

      try {
         if (this.helper.timeoutTimer != null) {
            this.helper.timeoutTimer.cancel();
            this.helper.timeoutTimer = null;
            if (this.listener != null) {
               this.listener.onNetworkResult(true, network);
            }
         }
      } catch (Exception e) {
         if (this.listener != null) {
            this.listener.onNetworkResult(false,null);
         }
      }

   }
}
