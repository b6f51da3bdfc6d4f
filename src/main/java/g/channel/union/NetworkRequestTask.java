/*
 * Runnable that calls the helper's requestNetwork with the stored context and target. It then
 * passes the boolean result to the listener, if one is set, always with a null Network.
 */
package g.channel.union;

import android.content.Context;

final class NetworkRequestTask implements Runnable {
   private NetworkRequestHelper helper;
   private Context context;
   private String target;
   private NetworkResultListener listener;

   NetworkRequestTask(NetworkRequestHelper helper,Context context,String target,NetworkResultListener listener) {
      this.helper=helper;
      this.context = context;
      this.target = target;
      this.listener = listener;
   }

   @Override
   public final void run() {
      boolean success = this.helper.requestNetwork(this.context, this.target);
      if (this.listener != null) {
         this.listener.onNetworkResult(success, null);
      }

   }
}
