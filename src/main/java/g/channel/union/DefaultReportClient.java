/*
 * Adapts ReportClient calls onto a ReportService through a lazily created singleton. Log strings
 * are forwarded unchanged, while report data is converted by ReportConverter into a request, sent,
 * and the raw result converted back.
 */
package g.channel.union;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public class DefaultReportClient implements ReportClient {
	/**
	 * Returns null for a null context. Otherwise the first call chooses the service using str, and
	 * later calls return that same instance and ignore their arguments.
	 */
	public static ReportClient getInstance(Context context, String str) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			reportService = ReportServiceFactory.getService(context, str);
			instance = new DefaultReportClient();
		}
		return instance;
	}

	private static ReportService reportService;

	private static ReportClient instance;

	@Override
	public boolean collectLog(String log) throws JSONException {
		return reportService.collectLog(log);
	}

	@Override
	public ReportResult requestReport(ReportData reportData) throws InterruptedException {
		// The service call may block while it waits for an answer, and whatever it returns,
		// including null, goes to ReportConverter as is.
		DataReportRequest request = ReportConverter.toRequest(reportData);
		DataReportResult result = reportService.sendReport(request);
		return ReportConverter.toResult(result);
	}
}
