package g.channel.union;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

/**
 * Sends one report on its own thread and leaves the answer in RpcReportService.lastResult, which
 * sendReport waits for.
 */
final class ReportRequestTask implements Runnable {
    private final RpcReportService service;
    private final DataReportRequest request;

    ReportRequestTask(RpcReportService service, DataReportRequest request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void run() {
        RpcReportService.lastResult = service.dataReportService.reportData(request);
    }
}
