// Stand-in for Alipay's device-report RPC: a device data report.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportRequest {
}
