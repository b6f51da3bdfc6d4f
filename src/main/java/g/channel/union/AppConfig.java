package g.channel.union;

import android.content.Context;

/**
 * Passed to AccountSdk.init. The value from getHost becomes the host of every URL.
 */
public interface AppConfig {
    String getDeviceId();

    String getHost();

    String getClientKey();

    String getPlatformAppId();

    boolean isOverseas();

    NetworkExecutor getNetworkExecutor();

    EventTracker getEventTracker();

    boolean isDebugEnabled();

    Context getApplicationContext();
}
