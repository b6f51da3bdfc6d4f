/*
 * A process-wide singleton that tries to get cellular transport for the caller. On API 21 and
 * above, it requests a network with the internet capability over cellular transport. It starts the
 * timeout timer before registering the availability callback, and both receive the same listener.
 * Below API 21 it runs a NetworkRequestTask at once instead. That path relies on requestNetwork,
 * which accepts only an active, connected mobile connection whose target host resolves. release
 * undoes the API 21 path by cancelling the timer and unregistering the callback, and it must be
 * called to stop a pending request.
 */
package g.channel.union;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;

import java.net.InetAddress;

/**
 * Gets a cellular network for the carrier auth requests, even while Wi-Fi is connected. The
 * answer comes once: from NetworkAvailableCallback, or as failure from NetworkTimeoutTimer.
 */
public class NetworkRequestHelper {
    private static final NetworkRequestHelper INSTANCE = new NetworkRequestHelper();

    /**
     * Package-visible so other classes in this package can reach the running timer.
     */
    NetworkTimeoutTimer timeoutTimer;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public static NetworkRequestHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Each call overwrites the stored manager, timer and callback. Call release first if an
     * earlier request may still be pending.
     */
    public void forceMobileNetwork(Context context, String appId, NetworkResultListener listener) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            timeoutTimer = new NetworkTimeoutTimer(this, listener);
            timeoutTimer.start();
            networkCallback = new NetworkAvailableCallback(this, listener);
            connectivityManager.requestNetwork(request, networkCallback);
        } else {
            // Called with run(), not on a new thread, so the task executes on the caller's thread
            // before this method returns.
            new NetworkRequestTask(this, context, AuthManager.PRECHECK_URL, listener).run();
        }
    }

    /**
     * Before API 21 no network can be requested: the mobile connection must be the active one
     * and the target's host must resolve.
     */
    boolean requestNetwork(Context context, String target) {
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
            // Only a check: a host that fails to resolve throws, which makes the answer false. The
            // address itself is discarded.
            InetAddress.getByName(Uri.parse(target).getHost());
            return true;
        } catch (Exception e) {
            LogUtil.logDebugError(e.getMessage());
            return false;
        }
    }

    /**
     * Calling this again does nothing more, because both fields are nulled after use.
     */
    public void release() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (networkCallback != null) {
            try {
                // Any exception from unregistering is swallowed so the field is still cleared.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
            networkCallback = null;
        }
    }
}
