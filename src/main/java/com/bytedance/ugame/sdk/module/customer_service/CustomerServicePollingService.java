/*
 * Background worker that refreshes the customer-service red dot for each intent it handles. It
 * then reschedules itself with the same intent when that intent carries a positive repeat
 * interval, forming a polling loop.
 */
package com.bytedance.ugame.sdk.module.customer_service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;

import g.channel.union.PollingScheduler;

public class CustomerServicePollingService extends IntentService {
    public static final String POLLING_ACTION = "polling_action";
    public static final String REPEAT_INTERVAL = "repeat_internal";

    public CustomerServicePollingService() {
        super("reddot_poll");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        ICustomerService customerService = ServiceManager.get().getService(ICustomerService.class);
        customerService.refreshRedDot();
        if (intent != null) {
            // The -1 default means an intent without REPEAT_INTERVAL, or with zero or less, ends
            // the loop after this refresh.
            long repeatInternal = intent.getLongExtra(REPEAT_INTERVAL, -1);
            if (repeatInternal > 0) {
                PollingScheduler.schedule(this, repeatInternal, intent);
            }
        }
    }
}
