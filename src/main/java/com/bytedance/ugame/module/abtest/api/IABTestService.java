package com.bytedance.ugame.module.abtest.api;

import com.bytedance.ugame.framework.module.spi.IService;
import com.bytedance.ugame.module.pay.api.PayConfig;

/**
 * A/B settings handed down by the server. Callers treat a missing service or a null config as
 * the defaults.
 */
public interface IABTestService extends IService {

    PayConfig getPaySettings();

    CustomerServiceConfig getCustomerServiceConfig();
}
