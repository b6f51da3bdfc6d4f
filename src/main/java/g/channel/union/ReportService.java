/*
 * Declares the transport operations: send a DataReportRequest to get the raw DataReportResult, or
 * submit a log string and learn whether it was accepted.
 */
package g.channel.union;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface ReportService {

	public DataReportResult sendReport(DataReportRequest request) throws InterruptedException;

	public boolean collectLog(String log) throws JSONException;
}
