// Stand-in for Alipay's RPC client (names as the callers use them): Alipay's servers are not reachable here, so each service call answers "not sent" (success false).
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.lang.reflect.Proxy;

public class h extends w {
    public h(Context context) {
    }

    @Override
    public <T> T a(Class<T> service, aa config) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            if (method.getReturnType() == DataReportResult.class) {
                DataReportResult result = new DataReportResult();
                result.resultCode = "not_sent";
                return result;
            }
            return "{\"success\":false}";
        }));
    }
}
