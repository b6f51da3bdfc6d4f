package g.channel.union;

import com.bytedance.applog.AppLog;

/**
 * Where DeviceIdTask reads the device id (the app log's) and whom it tells once the id is ready
 * (the wallet, which sends it with its requests).
 */
public class DeviceInfoManager {
    public interface Provider {
        String getDeviceId();
    }

    public interface Receiver {
        void onDeviceIdReady(String did);
    }

    private static final Provider PROVIDER = AppLog::getDid;
    private static final Receiver RECEIVER = did -> CashierManager.getInstance().setDid(did);

    public static Provider getProvider() {
        return PROVIDER;
    }

    public static Receiver getReceiver() {
        return RECEIVER;
    }
}
