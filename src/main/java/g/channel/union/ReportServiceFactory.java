/*
 * Hands back the report service that RpcReportService.getInstance gives for the context and app
 * key.
 */
package g.channel.union;

import android.content.Context;

public class ReportServiceFactory {
    public static ReportService getService(Context context, String appKey) {
        return RpcReportService.getInstance(context, appKey);
    }
}
