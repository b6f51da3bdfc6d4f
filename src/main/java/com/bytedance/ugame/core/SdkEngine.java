package com.bytedance.ugame.core;

import android.content.Context;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.RetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ralrino.module.webview.WebViewService;
import com.bytedance.ugame.module.popup.PopupService;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.module.reddot.IReddotService;
import com.bytedance.ugame.module.reddot.RedDotService;
import com.bytedance.ugame.module.webview.api.IWebViewService;
import com.bytedance.ugame.sdk.module.customer_service.CustomerService;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;
import com.bytedance.ugame.module.secure.SecureService;
import com.bytedance.ugame.module.secure.api.ISecureService;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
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

    /**
     * Keeps the context and config, binds the core's own services (network, popups, red dots,
     * customer service, web pages) and starts the settings library on the settings host (the
     * server URL of SdkCoreData when set before this call).
     */
    public void init(Context app, SdkConfig config) {
        SdkCoreData.getInstance().setAppContext(app);
        SdkCoreData.getInstance().setConfig(config);
        String server = SdkCoreData.getInstance().getServerUrl();
        SettingsManager.init(app, (server != null ? server : ChannelConstants.GSDK_SERVER_URL) + "service/settings/v3/");
        ServiceManager.get().bind(IRetrofitService.class, new ServiceProvider<IRetrofitService>() {
            @Override
            public IRetrofitService get() {
                return new RetrofitService();
            }
        }).commit();
        ServiceManager.get().bind(IPopupService.class, PopupService::new).commit();
        ServiceManager.get().bind(IReddotService.class, RedDotService::new).commit();
        ServiceManager.get().bind(ICustomerService.class, CustomerService::new).commit();
        ServiceManager.get().bind(IWebViewService.class, WebViewService::new).commit();
        ServiceManager.get().bind(ISecureService.class, SecureService::new).commit();
    }

    public <T> T getComponent(Class<T> component) {
        return ServiceManager.get().getService(component);
    }
}
