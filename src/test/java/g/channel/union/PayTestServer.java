package g.channel.union;

import android.os.Looper;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** One backend stand-in for the pay tests: the pay API keeps the server it was built with. */
final class PayTestServer {
    static final BackendServer server = new BackendServer();
    private static String base;

    static String start() throws Exception {
        if (base == null) base = "http://127.0.0.1:" + server.start(0) + "/";
        SdkCoreData.getInstance().setServerUrl(base);
        return base;
    }

    /** Points the SDK away from the server again, so no later settings fetch reaches it. */
    static void reset() {
        SdkCoreData.getInstance().setServerUrl(null);
        SettingsManager.init(RuntimeEnvironment.getApplication(), (String) null);
    }

    /** Signs a verified adult visitor in at the server and in the SDK; answers its sdk open id. */
    static String loginAdult(String device) throws Exception {
        JsonObject user = post("sdk/account/visitor_login", new FormBody.Builder().add("device_id", device).build());
        String token = user.get("token").getAsString();
        post("sdk/usdk/identity/verify", new FormBody.Builder().add("token", token)
                .add("real_name", "张三").add("identity_number", "110105198001011238").build());
        GameSdkConfig.setUniqueId(user.get("sdk_open_id").getAsString());
        GameSdkConfig.setAccessToken(token);
        return user.get("sdk_open_id").getAsString();
    }

    static JsonObject get(String path) throws Exception {
        return call(new Request.Builder().url(base + path).build());
    }

    private static JsonObject post(String path, FormBody body) throws Exception {
        return call(new Request.Builder().url(base + path).post(body).build());
    }

    private static JsonObject call(Request request) throws Exception {
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    /** Runs the main looper until the condition holds, for at most ms. */
    static void idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
