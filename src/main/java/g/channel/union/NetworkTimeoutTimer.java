/*
 * Three-second countdown whose one-second ticks do nothing. On finish it reports failure only if
 * the helper still holds a timer, meaning onAvailable has not cleared it. It then clears the
 * field, so the two callers don't both report.
 */
package g.channel.union;

import android.os.CountDownTimer;

final class NetworkTimeoutTimer extends CountDownTimer {
   private NetworkRequestHelper helper;
   private NetworkResultListener listener;

   public NetworkTimeoutTimer(NetworkRequestHelper helper,NetworkResultListener listener) {
      super(3000L,1000L);
      this.helper=helper;
      this.listener = listener;
   }

   @Override
   public final void onTick(long millisUntilFinished) {
   }

   // Reports failure when no network became available before the timeout.
   @Override
   public final void onFinish() {
      if (this.listener != null && this.helper.timeoutTimer != null) {
         this.listener.onNetworkResult(false,null);
      }

      this.helper.timeoutTimer = null;
   }
}
