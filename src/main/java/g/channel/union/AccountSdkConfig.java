/*
 * Supplies the account SDK's configuration: the application context, a fixed host, the device id,
 * the client key and platform app id, a network executor and an event tracker. GET and POST
 * requests go through the shared Retrofit service's AuthorizeApi. Caller headers are converted
 * into the library's Header type, and the response is turned back into an HttpResponse. An
 * optional extra header, read once from shared preferences in the constructor, is placed ahead of
 * the caller's headers on every GET and POST. Event tracking attaches a platform app id before
 * logging through AppLog.
 */
package g.channel.union;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ralrino.sdk.module.account.api.AuthorizeApi;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkConfig implements AppConfig {

  private Context appContext;
  /**
   * Headers copied to the front of each request's header list; the constructor adds at most one.
   */
  private List<Header> headers;

  public AccountSdkConfig(Context context) {
    appContext = context;
    headers = new ArrayList<>();
    boolean boeFlag = context.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE)
        .getBoolean("boe_flag_open", false);
    String boeHeader = context.getSharedPreferences("shared_prefs_doraemon", Context.MODE_PRIVATE)
        .getString("boe_header", null);
    // The header is added only when the flag is on and the stored value is non-empty; otherwise
    // requests carry only the caller's headers.
    if (boeFlag && !TextUtils.isEmpty(boeHeader)) {
      headers.add(new Header("X-TT-ENV", boeHeader));
    }
  }

  @Override
  public Context getApplicationContext() {
    return appContext;
  }

  @Override
  public String getHost() {
    return "api.example";
  }

  @Override
  public boolean isOverseas() {
    return true;
  }

  @Override
  public boolean isDebugEnabled() {
    return true;
  }

  @Override
  public NetworkExecutor getNetworkExecutor() {
    return new NetworkExecutor() {

      @Override
      public HttpResponse executeGet(int id, String path, List<HttpHeader> list) throws Exception {
        // A fresh API proxy is built on every call, and any exception from execute propagates out
        // through the throws clause.
        final Call<String> call = ServiceManager.get()
            .getService(IRetrofitService.class)
            .getRetrofit("https://api.example/")
            .create(AuthorizeApi.class)
            .ttAccountWithPassportGet(true, path, null, toHeaders(list), null);
        return toHttpResponse(call.execute());
      }

      @Override
      public HttpResponse executePost(int id, String path, Map<String, String> mapParams, List<HttpHeader> list)
          throws Exception {
        final Call<String> call = ServiceManager.get()
            .getService(IRetrofitService.class)
            .getRetrofit("https://api.example/")
            .create(AuthorizeApi.class)
            .ttAccountWithPassportPost(true, path, toHeaders(list), mapParams);
        return toHttpResponse(call.execute());
      }

      @Override
      public HttpResponse executePostFile(int id, String domain, Map<String, String> mapParams, String path1,
          String path2, List<HttpHeader> list) throws Exception {
        return null;
      }

      @Override
      public int getErrorCode(Context context, Throwable throwable) {
        return 0;
      }
    };
  }

  @Override
  public EventTracker getEventTracker() {
    return new EventTracker() {

      @Override
      public void onEvent(String eventName, JSONObject json) {
        // A null payload is replaced so the platform app id can still be attached.
        if (json == null) {
          json = new JSONObject();
        }
        // The id follows the same isMSdk test as getPlatformAppId, so logged events and the config
        // report the same value.
        try {
          if (SdkCoreData.isMSdk()) {
            json.put("platform_app_id", "YOUR_MSDK_PLATFORM_APP_ID");
          } else {
            json.put("platform_app_id", "YOUR_PLATFORM_APP_ID");
          }
        } catch (JSONException e) {
          //Nothing to do
        }
        // The event is logged even if adding the id threw, because that exception is swallowed
        // above.
        AppLog.onEventV3(eventName, json);
      }

      @Override
      public void onUserUpdate(long userId, String userName) {

      }
    };
  }

  @Override
  public String getDeviceId() {
    return AppLogContext.getInstance().getServerDeviceId();
  }

  @Override
  public String getClientKey() {
    // The key returned depends on SdkCoreData.isMSdk(). getPlatformAppId makes the same choice.
    if (SdkCoreData.isMSdk()) {
      return "YOUR_MSDK_CLIENT_KEY";
    } else {
      return "YOUR_CLIENT_KEY";
    }
  }

  @Override
  public String getPlatformAppId() {
    if (SdkCoreData.isMSdk()) {
      return "YOUR_MSDK_PLATFORM_APP_ID";
    } else {
      return "YOUR_PLATFORM_APP_ID";
    }
  }

  private List<Header> toHeaders(List<HttpHeader> list) {
    // Starts from a copy of the shared list, so a request never adds to the field itself; the
    // caller's headers follow in their original order, and the list must not be null.
    List<Header> ret = new ArrayList<>(headers);
    for (int i = 0; i < list.size(); i++) {
      ret.add(new Header(list.get(i).getName(), list.get(i).getValue()));
    }
    return ret;
  }

  private HttpResponse toHttpResponse(SsResponse<?> ssResponse) {
    // A null response yields null; a response with no raw part keeps the url empty and the status
    // at -1.
    if (ssResponse != null) {
      String url = "";
      int status = -1;
      if (ssResponse.raw() != null) {
        url = ssResponse.raw().getUrl();
        status = ssResponse.raw().getStatus();
      }
      List<HttpHeader> headers = new ArrayList<>();
      List<Header> elements = ssResponse.headers();
      // Null entries are skipped, and a null or empty header list gives an empty list rather than
      // null.
      if ((elements != null) && (elements.size() > 0)) {
        for (Header item : elements) {
          if (item != null) {
            headers.add(new HttpHeader(item.getName(), item.getValue()));
          }
        }
      }
      // The body is cast to String, which matches the Call<String> type returned for both GET and
      // POST.
      return new HttpResponse(url, status, headers, (String) ssResponse.body());
    }
    return null;
  }
}
