// Stand-in for the maker's download library: pages bind downloads by url, action starts, pauses, resumes or installs one, and every bound listener hears its progress.
package com.ss.android.downloadlib;

import android.content.Context;
import android.os.Environment;

import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.DownloadUIFactory;
import com.ss.android.download.api.config.IUrlHandler;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.extend.DownloadCompletedListener;
import com.ss.android.download.api.model.DownloadEventModel;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TTDownloader {
    private static TTDownloader instance;

    private final Context context;
    private final DownloadConfigure configure = new DownloadConfigure();
    private final List<DownloadCompletedListener> completedListeners = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadModel> models = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, DownloadStatusChangeListener>> bindings = new ConcurrentHashMap<>();

    private TTDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TTDownloader inst(Context context) {
        if (instance == null) {
            instance = new TTDownloader(context);
        }
        return instance;
    }

    /** The download of url started through action, or null. */
    public static DownloadInfo getDownloadInfo(String url) {
        TTDownloader downloader = instance;
        return downloader == null ? null : Downloader.getInstance(downloader.context).getDownloadInfo(url, downloader.saveDir());
    }

    public DownloadConfigure getDownloadConfigure() {
        return configure;
    }

    public void addDownloadCompletedListener(DownloadCompletedListener listener) {
        completedListeners.add(listener);
    }

    public void removeDownloadCompletedListener(DownloadCompletedListener listener) {
        completedListeners.remove(listener);
    }

    /** Remembers the model of its url; the listener (if any) hears that download's state at once and from then on. */
    public void bind(Context context, int hashId, DownloadStatusChangeListener listener, DownloadModel model) {
        models.put(model.getDownloadUrl(), model);
        if (listener == null) {
            return;
        }
        bindings.computeIfAbsent(model.getDownloadUrl(), k -> new ConcurrentHashMap<>()).put(hashId, listener);
        DownloadInfo info = getDownloadInfo(model.getDownloadUrl());
        if (info == null) {
            listener.onIdle();
        } else if (info.isDownloadingStatus()) {
            listener.onDownloadActive(shortInfo(info), info.getDownloadProcess());
        } else if (info.getStatus() == DownloadStatus.PAUSED) {
            listener.onDownloadPaused(shortInfo(info), info.getDownloadProcess());
        } else if (info.getStatus() == DownloadStatus.SUCCESSED) {
            listener.onDownloadFinished(shortInfo(info));
        } else if (info.getStatus() == DownloadStatus.FAILED) {
            listener.onDownloadFailed(shortInfo(info));
        } else {
            listener.onIdle();
        }
    }

    public void unbind(String url, int hashId) {
        Map<Integer, DownloadStatusChangeListener> listeners = bindings.get(url);
        if (listeners != null) {
            listeners.remove(hashId);
        }
    }

    /**
     * The button press on a bound download: starts it when there is none (or it failed or was
     * canceled), pauses it while it runs, resumes it when paused and installs it when finished.
     */
    public void action(String url, long id, int actionType, DownloadEventConfig eventConfig, DownloadController controller) {
        DownloadModel model = models.get(url);
        if (model == null) {
            return;
        }
        Downloader downloader = Downloader.getInstance(context);
        int taskId = downloader.getDownloadId(url, saveDir());
        DownloadInfo info = downloader.getDownloadInfo(taskId);
        if (info != null && info.isDownloadingStatus()) {
            downloader.pause(taskId);
        } else if (info != null && info.getStatus() == DownloadStatus.PAUSED) {
            downloader.resume(taskId);
        } else if (info != null && info.getStatus() == DownloadStatus.SUCCESSED) {
            AppDownloader.startInstall(context, taskId);
        } else {
            boolean v3 = eventConfig != null && eventConfig.isEnableV3Event();
            AppTaskBuilder builder = new AppTaskBuilder(context, url)
                    .name(model.getFileName())
                    .savePath(saveDir())
                    .mimeType("application/vnd.android.package-archive")
                    .mainThreadListener(new Relay(model, v3));
            AppDownloader.getInstance().addDownloadTask(builder);
            for (DownloadStatusChangeListener listener : listenersOf(url)) {
                listener.onDownloadStart(model, controller);
            }
            for (DownloadCompletedListener listener : completedListeners) {
                listener.onDownloadStart(model, controller, eventConfig);
            }
            logV3(v3, "download_start", model);
        }
    }

    public void cancel(String url) {
        Downloader downloader = Downloader.getInstance(context);
        downloader.cancel(downloader.getDownloadId(url, saveDir()));
    }

    private String saveDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : new File(context.getFilesDir(), "downloads")).getPath();
    }

    private static DownloadShortInfo shortInfo(DownloadInfo info) {
        DownloadShortInfo shortInfo = new DownloadShortInfo();
        shortInfo.id = info.getId();
        shortInfo.status = info.getStatus();
        shortInfo.totalBytes = info.getTotalBytes();
        shortInfo.currentBytes = info.getCurBytes();
        shortInfo.fileName = info.getName();
        return shortInfo;
    }

    private Iterable<DownloadStatusChangeListener> listenersOf(String url) {
        Map<Integer, DownloadStatusChangeListener> listeners = bindings.get(url);
        return listeners == null ? new CopyOnWriteArrayList<>() : listeners.values();
    }

    private void logV3(boolean v3, String event, DownloadModel model) {
        if (!v3 || configure.eventLogger == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (model instanceof AdDownloadModel && ((AdDownloadModel) model).getExtra() != null) {
                params = new JSONObject(((AdDownloadModel) model).getExtra().toString());
            }
            params.put("download_url", model.getDownloadUrl());
        } catch (Exception ignored) {
        }
        configure.eventLogger.onV3Event(new DownloadEventModel(event, params));
    }

    /** Hands one task's life on to the pages bound to its url and to the completion listeners. */
    private class Relay extends AbsDownloadListener {
        private final DownloadModel model;
        private final boolean v3;

        Relay(DownloadModel model, boolean v3) {
            this.model = model;
            this.v3 = v3;
        }

        @Override
        public void onStart(DownloadInfo info) {
            onProgress(info);
        }

        @Override
        public void onProgress(DownloadInfo info) {
            for (DownloadStatusChangeListener listener : listenersOf(info.getUrl())) {
                listener.onDownloadActive(shortInfo(info), info.getDownloadProcess());
            }
        }

        @Override
        public void onPause(DownloadInfo info) {
            for (DownloadStatusChangeListener listener : listenersOf(info.getUrl())) {
                listener.onDownloadPaused(shortInfo(info), info.getDownloadProcess());
            }
        }

        @Override
        public void onCanceled(DownloadInfo info) {
            for (DownloadStatusChangeListener listener : listenersOf(info.getUrl())) {
                listener.onIdle();
            }
            for (DownloadCompletedListener listener : completedListeners) {
                listener.onCanceled(info);
            }
        }

        @Override
        public void onSuccessed(DownloadInfo info) {
            for (DownloadStatusChangeListener listener : listenersOf(info.getUrl())) {
                listener.onDownloadFinished(shortInfo(info));
            }
            for (DownloadCompletedListener listener : completedListeners) {
                listener.onDownloadFinished(info, info.getTargetFilePath());
            }
            logV3(v3, "download_finish", model);
        }

        @Override
        public void onFailed(DownloadInfo info, BaseException e) {
            for (DownloadStatusChangeListener listener : listenersOf(info.getUrl())) {
                listener.onDownloadFailed(shortInfo(info));
            }
            for (DownloadCompletedListener listener : completedListeners) {
                listener.onDownloadFailed(info, e, e.getErrorMessage());
            }
        }
    }

    /** The app's hooks. This library shows no UI and opens no urls, so only the event logger is used. */
    public static class DownloadConfigure {
        DownloadEventLogger eventLogger;

        public DownloadConfigure setDownloadUIFactory(DownloadUIFactory factory) {
            return this;
        }

        public DownloadConfigure setDownloadSettings(DownloadSettings settings) {
            return this;
        }

        public DownloadConfigure setEventLogger(DownloadEventLogger logger) {
            eventLogger = logger;
            return this;
        }

        public DownloadConfigure setUrlHandler(IUrlHandler handler) {
            return this;
        }

        public DownloadConfigure initDownloader(DownloaderBuilder builder) {
            Downloader.init(builder);
            return this;
        }
    }
}
