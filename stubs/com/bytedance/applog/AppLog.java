// Stand-in for the maker's app-log SDK: device ids made on this device, events kept in memory and logged.
package com.bytedance.applog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AppLog {
    private static final List<IDataObserver> OBSERVERS = new ArrayList<>();
    private static final List<String> EVENTS = new ArrayList<>();
    private static final String DID = String.valueOf(1_000_000_000L + new Random().nextInt(Integer.MAX_VALUE));
    private static final String IID = String.valueOf(2_000_000_000L + new Random().nextInt(Integer.MAX_VALUE));
    private static InitConfig initConfig = new InitConfig("", "");

    private AppLog() {
    }

    public static void init(InitConfig config) {
        initConfig = config;
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static String getAid() {
        return initConfig.getAid();
    }

    public static String getDid() {
        return DID;
    }

    public static String getIid() {
        return IID;
    }

    /** The ids exist from the start: a new observer hears that they are loaded on the main thread's next turn, as ids loaded in the background arrive. */
    public static void addDataObserver(IDataObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.add(observer);
        }
        new Handler(Looper.getMainLooper()).post(() -> observer.onIdLoaded(DID, IID, ""));
    }

    public static void removeDataObserver(IDataObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.remove(observer);
        }
    }

    public static void onEventV3(String event, JSONObject params) {
        String line = event + " " + (params == null ? "{}" : params.toString());
        synchronized (EVENTS) {
            EVENTS.add(line);
        }
        Log.d("AppLog", line);
    }

    /** The events recorded so far, each "name {json}". */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
