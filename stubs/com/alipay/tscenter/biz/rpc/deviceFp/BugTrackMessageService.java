// Stand-in for Alipay's device-report RPC: the log-collect service.
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String log);
}
