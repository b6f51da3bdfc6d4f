// Stand-in for the maker's settings library: hands out each settings interface's $$Impl and fetches app settings from the server.
package com.bytedance.news.common.settings;

import android.content.Context;
import android.util.Log;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.ralrino.AppContext;
import com.ralrino.BootstrapConfig;
import com.ralrino.PreferenceEditor;
import com.ralrino.SettingsKey;
import com.ralrino.SettingsLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SettingsManager {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "settings-refresh");
        t.setDaemon(true);
        return t;
    });
    private static volatile String settingsUrl;
    private static volatile boolean fetching;
    private static volatile boolean scheduled;
    private static volatile BootstrapConfig config;

    private SettingsManager() {
    }

    /** url answers GET with {"data":{"settings":{key: value...},"ctx_infos":token}}. */
    public static void init(Context context, String url) {
        AppContext.setContext(context);
        settingsUrl = url;
    }

    /**
     * Starts the refresh with its interval and monitor; its base URL serves when the host named no
     * settings URL through init(Context, String).
     */
    public static void init(Context context, BootstrapConfig bootstrap) {
        AppContext.setContext(context);
        config = bootstrap;
        if (settingsUrl == null && bootstrap.getBaseUrl() != null) {
            settingsUrl = bootstrap.getBaseUrl() + "service/settings/v3/";
        }
    }

    /** The interface's $$Impl, made once with its own storage and filled from the local copy. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T obtain(Class<T> settings) {
        Object impl = INSTANCES.get(settings);
        if (impl == null) {
            try {
                SettingsKey key = settings.getAnnotation(SettingsKey.class);
                PreferenceEditor storage = new PreferenceEditor(AppContext.getContext(), key != null ? key.value() : settings.getName());
                impl = Class.forName(settings.getName() + "$$Impl").getConstructor(PreferenceEditor.class).newInstance(storage);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no settings implementation for " + settings, e);
            }
            ((ISettings) impl).updateSettings(null);
            INSTANCES.put(settings, impl);
            updateSettings();
        }
        return (T) impl;
    }

    /**
     * Fetches app settings in the background, keeps them locally and hands them to every $$Impl;
     * with a refresh interval the next fetch follows after it.
     */
    public static void updateSettings() {
        final String url = settingsUrl;
        final BootstrapConfig bootstrap = config;
        if (url == null || fetching || bootstrap != null && !bootstrap.isEnabled()) {
            return;
        }
        fetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    JSONObject data = new JSONObject(r.body().string()).getJSONObject("data");
                    SettingsData settings = new SettingsData(data.optJSONObject("settings"), data.optString("ctx_infos"));
                    SettingsLoader.getInstance(AppContext.getContext()).saveSettings(settings);
                    for (Object impl : new ArrayList<>(INSTANCES.values())) {
                        ((ISettings) impl).updateSettings(settings);
                    }
                    if (bootstrap != null && bootstrap.getMonitor() != null) {
                        bootstrap.getMonitor().monitorDuration("settings_fetch", null,
                                new JSONObject().put("duration", System.currentTimeMillis() - start));
                    }
                } catch (Exception e) {
                    Log.w("SettingsManager", "settings fetch failed: " + e);
                } finally {
                    fetching = false;
                    if (bootstrap != null && bootstrap.getRefreshInterval() > 0 && !scheduled) {
                        scheduled = true;
                        TIMER.schedule(new Runnable() {
                            @Override
                            public void run() {
                                scheduled = false;
                                updateSettings();
                            }
                        }, bootstrap.getRefreshInterval(), TimeUnit.MILLISECONDS);
                    }
                }
            }
        }).start();
    }
}
