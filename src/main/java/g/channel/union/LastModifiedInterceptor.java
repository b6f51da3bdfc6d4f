/*
 * Checks each response for a settings modification header and triggers a settings refresh when its
 * value differs from the one stored in Environment2.
 */
package g.channel.union;

import android.text.TextUtils;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;

/**
 * 获取配置文件修改时间，若修改时间变化，刷新配置文件
 */
public class LastModifiedInterceptor implements Interceptor {

    private static final String LAST_MODIFIED_HEADER = "X-Settings-Last-Modified";

    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        SsResponse response = chain.proceed(chain.request());
        List<Header> headers = response.headers();
        // Only the first header with this exact name is examined, compared case-sensitively; the
        // loop breaks after it whether or not a refresh happened.
        for (Header h : headers) {
            if (!LAST_MODIFIED_HEADER.equals(h.getName())) {
                continue;
            }
            //判断配置文件是否修改，修改则调用配置文件更新接口
            String lastModified = h.getValue();
            // The new value is stored before fetchSettings, so later responses with the same value
            // do not fetch again. Nothing happens until both aid and did are non-empty.
            if (lastModified != null && !TextUtils.isEmpty(CashierManager.getInstance().getAid()) && !TextUtils.isEmpty(CashierManager.getInstance().getDid()) &&
                    !Environment2.getInstance().getLastModified().equals(lastModified)) {
                Environment2.getInstance().setLastModified(lastModified);
                SettingsManager.getInstance().fetchSettings();
            }
            break;
        }
        return response;
    }
}
