package com.bytedance.ugame.core;

import android.content.Context;

import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.RetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ServiceProvider;

/**
 * The SDK core. The host starts it with init before it loads the channel; components are the
 * services bound in ServiceManager.
 */
public class SdkEngine {
    private static final SdkEngine INSTANCE = new SdkEngine();

    public static SdkEngine getInstance() {
        return INSTANCE;
    }

    /** Keeps the context and config and binds the core's own network service. */
    public void init(Context app, SdkConfig config) {
        SdkCoreData.getInstance().setAppContext(app);
        SdkCoreData.getInstance().setConfig(config);
        ServiceManager.get().bind(IRetrofitService.class, new ServiceProvider<IRetrofitService>() {
            @Override
            public IRetrofitService get() {
                return new RetrofitService();
            }
        }).commit();
    }

    public <T> T getComponent(Class<T> component) {
        return ServiceManager.get().getService(component);
    }
}
