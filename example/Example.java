// The host's part, and no more: creates RealChannel, calls init with a config, onDidInited, then the
// call asked for with -Dcall=..., printing each callback's code and JSON. Runs under Robolectric (the
// Android host here) against the backend stand-in on 127.0.0.1. See README for the command.
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.ugame.channel.RealChannel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.rocketapi.IRocketCnApi;
import com.bytedance.ugame.rocketapi.RocketCnApi;
import com.bytedance.ugame.rocketapi.ad.AdConfig;
import com.bytedance.ugame.rocketapi.ad.InitConfig;
import com.bytedance.ugame.rocketapi.ad.ShowableAd;
import com.bytedance.ugame.rocketapi.ad.listener.VideoInteractionListener;
import com.bytedance.ugame.rocketapi.ad.listener.VideoLoadListener;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a Robolectric test so the Android framework classes the channel needs exist on the plain
 * JVM, and the single test below drives one channel call chosen per run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        // The server address is set before SdkEngine.init and before the channel exists, so every
        // request made from then on goes to the server started just above.
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The game activity is built through setup, so it is already resumed when the channel
        // calls receive it, and its started intents are recorded for the check near the end.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConfig sdkConfig = new SdkConfig();
        // Both ids come from system properties, so a run can use other ids without a code change;
        // without them the defaults "1" and "5001" apply.
        sdkConfig.appId = System.getProperty("appId", "1");
        sdkConfig.adAppId = System.getProperty("adAppId", "5001");
        SdkEngine.getInstance().init(app, sdkConfig);

        RealChannel channel = new RealChannel();
        // the host's own API, which the channel's pages look up (the drawer's settings page)
        ServiceManager.get().bind(IRocketCnApi.class, () -> new RocketCnApi(channel)).commit();
        // The config JSON comes from the config property and defaults to "{}"; the callback prints
        // each init result, for example "init: 0 {...}".
        channel.init(app, System.getProperty("config", "{}"), print("init"));
        // onDidInited follows init and comes before any call chosen below, matching the order the
        // channel expects from its host.
        channel.onDidInited(app);
        String call = System.getProperty("call", "version");
        // Any call name not listed, including a misspelled one, falls to default and prints the
        // version name, so a typo never fails the run.
        switch (call) {
            case "login": channel.login(game, print(call)); break;
            case "logout": channel.logout(game, print(call)); break;
            case "switch": channel.switchLogin(game, print(call)); break;
            case "realname": channel.realNameVerify(game, 1, print(call)); break;
            case "verify": channel.isVerifyV2(game, print(call)); break;
            // Without a pay property the default order is used: cpOrderId cp-1, amount 600,
            // product p1.
            case "pay": channel.unionPay(game, System.getProperty("pay",
                    "{\"cpOrderId\":\"cp-1\",\"amount\":600,\"productId\":\"p1\",\"productName\":\"60 gems\"}"),
                    print(call)); break;
            case "floating": channel.showFloatingView(game); break;
            case "ad": ad(channel, game); break;
            case "agetype": System.out.println("ageType: " + channel.getAgeType()); break;
            case "userid": System.out.println("userId: " + channel.getUserId()); break;
            case "usertype": System.out.println("userType: " + channel.getUserType()); break;
            default: System.out.println("version: " + channel.getVersionName());
        }
        // Idling the main looper runs the work the channel queued there, so callbacks posted to
        // the main thread print before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next started activity is read, so if a call opens several pages, just the first
        // is printed.
        Intent opened = shadowOf(game).getNextStartedActivity();
        if (opened != null) System.out.println("opened: " + opened.getComponent().getClassName());
        server.stop();
    }

    private static void ad(RealChannel channel, Activity game) {
        // initAdSdk is called before the load, and its return value is printed as it is. The
        // reward slot code id comes from the codeId property, default "9001".
        System.out.println("initAdSdk: " + channel.initAdSdk(game, new InitConfig()));
        AdConfig slot = new AdConfig();
        slot.setCodeId(System.getProperty("codeId", "9001"));
        channel.loadRewardVideoAd(slot, new VideoLoadListener() {
            @Override public void onVideoAdLoad(ShowableAd ad) { System.out.println("ad: loaded " + ad); }
            @Override public void onVideoCached() { System.out.println("ad: cached"); }
            @Override public void onError(int code, String message) { System.out.println("ad: " + code + " " + message); }
        }, new VideoInteractionListener() {
            @Override public void onAdShow() { System.out.println("ad: shown"); }
            @Override public void onAdVideoBarClick() { }
            @Override public void onAdClose() { System.out.println("ad: closed"); }
            @Override public void onVideoComplete() { }
            @Override public void onVideoError() { System.out.println("ad: video error"); }
            @Override public void onRewardVerify(boolean verify, int amount, String name) { }
            @Override public void onSkippedVideo() { }
        });
    }

    private static Function2<Integer, String, Unit> print(String name) {
        // Adapts a Kotlin two-argument callback; returning Unit.INSTANCE satisfies its Unit
        // result, and print("login") given 0 and "{}" prints "login: 0 {}".
        return (code, json) -> {
            System.out.println(name + ": " + code + " " + json);
            return Unit.INSTANCE;
        };
    }
}
