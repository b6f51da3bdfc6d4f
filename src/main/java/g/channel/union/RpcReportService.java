/*
 * Implements ReportService over two RPC proxies built by one factory from the same appKey setup.
 * sendReport hands the request to a background ReportRequestTask and polls the static lastResult
 * until it becomes non-null or the wait runs out. collectLog calls the log proxy directly and
 * reads a success flag from its JSON reply. One process-wide instance is built from the first
 * context and key passed in.
 */
package g.channel.union;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcReportService implements ReportService {
    private static RpcReportService instance;

    /**
     * Both proxies are created with the same aa object set up from appKey, and the context goes
     * only to the factory.
     */
    private RpcReportService(Context context, String appKey) {
        aa auth = new aa();
        auth.a(appKey);
        rpcFactory = new h(context);
        bugTrackService = rpcFactory.a(BugTrackMessageService.class, auth);
        dataReportService = rpcFactory.a(DataReportService.class, auth);
    }

    /**
     * Synchronized, so concurrent first calls still build one instance; later calls return it and
     * ignore their arguments.
     */
    public static synchronized RpcReportService getInstance(Context context, String str) {
        if (instance == null) {
            instance = new RpcReportService(context, str);
        }
        return instance;
    }

    private w rpcFactory = null;
    private BugTrackMessageService bugTrackService = null;
    DataReportService dataReportService = null;

    /**
     * Volatile, so the polling thread sees the value written by the request thread.
     */
    static volatile DataReportResult lastResult;

    /**
     * Synchronized, so only one request at a time uses the shared lastResult. Returns null for a
     * null request, when no data proxy exists, or when nothing arrives within the wait.
     */
    @Override
    public synchronized DataReportResult sendReport(DataReportRequest dataReportRequest)
            throws InterruptedException {
        if (dataReportRequest == null) {
            return null;
        }
        if (dataReportService != null) {
            int i = 300000;
            // Cleared before the thread starts, so a result left by an earlier call cannot end
            // this wait at once.
            lastResult = null;
            new Thread(new ReportRequestTask(this, dataReportRequest)).start();
            // wait up to 300 seconds for the background request to set the result
            while (lastResult == null && i >= 0) {
                Thread.sleep(50);
                // Example: starting at 300000 and subtracting 50 after each sleep allows about
                // 6001 sleeps before i drops below zero.
                i -= 50;
            }
        }
        return lastResult;
    }

    /**
     * Returns false for empty input, a missing proxy, a failed call or an empty reply. A non-empty
     * reply must be JSON whose success value is a Boolean, or else JSONException or
     * ClassCastException escapes.
     */
    @Override
    public boolean collectLog(String str) throws JSONException {
        if (StringUtil.isEmpty(str)) {
            return false;
        }
        boolean success = false;
        if (bugTrackService != null) {
            String response = null;
            try {
                // Failures in formatting or in the call are swallowed and leave response null.
                String payload = StringUtil.formatLog(str);
                response = bugTrackService.logCollect(payload);
            } catch (Throwable th) {
                // do nothing
            }
            if (!StringUtil.isEmpty(response)) {
                success = ((Boolean)(new JSONObject(response)).get("success")).booleanValue();
            }
        }
        return success;
    }
}
