/*
 * The customer service module's contract as an IService: open its page from an activity, register
 * and unregister RedDotCallback listeners, ask for a red-dot refresh, and read the contact phone,
 * email and online hours.
 */
package com.bytedance.ugame.sdk.module.customer_service.api;

import android.app.Activity;

import com.bytedance.ugame.framework.module.spi.IService;

import g.channel.union.RedDotCallback;

public interface ICustomerService extends IService {

    void openCustomerService(Activity activity);

    void registerRedDotCallback(RedDotCallback redDotCallback);

    void unregisterRedDotCallback(RedDotCallback redDotCallback);

    void refreshRedDot();

    String getCustomerServicePhone();

    String getCustomerEmail();

    String getOnlineServiceTime();
}
