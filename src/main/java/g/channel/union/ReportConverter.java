package g.channel.union;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Maps the client's report types to the RPC service's and back.
 */
public class ReportConverter {
    public static DataReportRequest toRequest(ReportData data) {
        return data == null ? null : new DataReportRequest();
    }

    /**
     * No answer (null) stays null. A failed answer keeps its result code as the error code.
     */
    public static ReportResult toResult(DataReportResult result) {
        if (result == null) {
            return null;
        }
        ReportResult reportResult = new ReportResult();
        reportResult.valid = result.success;
        reportResult.successFlag = result.success ? "1" : "0";
        reportResult.resultCode = result.resultCode;
        if (!result.success && result.resultCode != null) {
            reportResult.errorCode = result.resultCode;
        }
        return reportResult;
    }
}
