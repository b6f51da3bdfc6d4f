/*
 * Exposes one synchronous public bridge method, onGetCouponsFailed, to web pages. It checks
 * privilege through WebUrlResolver, then the held Context, then login state. For error code 5106
 * it either posts a StandardAlonePhoneLoginEvent on the default EventBus in standalone mode or
 * opens the visitor upgrade panel. Every other path returns a failure result with a reason
 * message.
 */
package com.bytedance.ugame.module.drawer.api.accountpanel;

import android.content.Context;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.ralrino.BridgeCallContext;
import com.ralrino.BridgeContext;
import com.ralrino.BridgeHandler;
import com.ralrino.BridgeMethod;
import com.ralrino.BridgeModule;
import com.ralrino.BridgeParam;
import com.ralrino.BridgeResult;
import com.ralrino.BridgeResults;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.WebUrlResolver;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class AccountPanelBridgeModule extends BridgeModule {

    public static final String ENTER_FROM_OTHER = "other";
    private static final String ON_GET_COUPONS_FAILED = "onGetCouponsFailed";
    private Context context;

    /**
     * Delegates to the protected constructor with the shared WebUrlResolver as handler, then
     * stores the Context that the bridge method needs; a module built through the protected
     * constructor has a null Context and fails that check.
     */
    public AccountPanelBridgeModule(Context context) {
        this(WebUrlResolver.INSTANCE);
        this.context = context;
    }

    protected AccountPanelBridgeModule(@NotNull BridgeHandler handler) {
        super(handler);
    }

    @BridgeMethod(value = AccountPanelBridgeModule.ON_GET_COUPONS_FAILED,
            privilege = "public", sync = "SYNC")
    @NotNull
    public BridgeResult onGetCouponsFailed(@BridgeContext BridgeCallContext request, @BridgeParam("errorCode") int errorCode, @BridgeParam("errorMessage") String errorMessage) {

        // Requests the resolver does not enable get a no-privilege result before any other check
        // runs.
        if (!WebUrlResolver.INSTANCE.isEnabled(request)) {
            return BridgeResult.noPrivilege();
        }
        if (this.context == null) {
            return BridgeResults.fail("open visitor upgrade panel fail, the context is null");
        }
        ITTAccountService accountService = ServiceManager.get().getService(ITTAccountService.class);
        if (!accountService.isLogin()) {
            return BridgeResults.fail("open visitor upgrade panel fail, the user is not login");
        }
        // Only 5106 leads to an action. With a logged-in user and a Context, 5106 always returns
        // success in either mode, while for example 5105 returns the failure message.
        if (errorCode == 5106) {
            if (SdkCoreData.getInstance().isStandAlone()) {
                EventBus.getDefault().post(new StandardAlonePhoneLoginEvent(errorMessage));
            } else {
                ServiceManager.get().getService(ITTAccountService.class).openVisitorUpgradePanel(context, 1, ENTER_FROM_OTHER, false);
            }
            return BridgeResults.success("open visitor upgrade panel success");
        } else {
            return BridgeResults.fail("open visitor upgrade panel fail, the error code is not 5106");
        }
    }

}
