/*
 * Fetches the drawer home info from the server through a Retrofit API that it looks up via the
 * service manager.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;

import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.drawer.api.HomePageApi;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;

public class HomePageRepository {


    private HomePageApi homePageApi;
    private IRetrofit retrofit = null;

    /**
     * If no IRetrofitService is registered, homePageApi stays null and fetchHomeInfo would throw,
     * so the service must be registered before this object is built.
     */
    public HomePageRepository() {
        IRetrofitService iRetrofitService = (IRetrofitService) ServiceManager.get().getService(IRetrofitService.class);
        if (iRetrofitService != null) {
            retrofit = iRetrofitService.getRetrofit(ChannelConstants.GSDK_SERVER_URL);
            homePageApi = retrofit.create(HomePageApi.class);
        }
    }

    /**
     * Sends 2 when my assets should be shown and 1 otherwise; the response arrives through
     * LiveData.
     */
    public LiveData<ApiResponse<DataResponse<HomeInfo>>> fetchHomeInfo(boolean showMyAssets) {
        return homePageApi.getHomeInfo(showMyAssets ? 2 : 1);
    }

}
