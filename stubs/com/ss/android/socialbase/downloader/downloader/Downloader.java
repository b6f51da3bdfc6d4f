// Stand-in for the maker's download library: the engine. Keeps each task's DownloadInfo by id and fetches the file over HTTP on a pool thread, resuming a paused file with a Range request.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    private static Downloader instance;
    private static int poolSize = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Tasks live only in this in-memory map, so every DownloadInfo is gone when the process ends
     * and a paused file can only be resumed within the same process; the real engine keeps its
     * DownloadInfo records in a database and can pick a task up again after a restart.
     */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(poolSize);

    private static class Task {
        final DownloadInfo info;
        final String md5;
        final int retryCount;
        final int progressIntervalMs;
        final AbsDownloadListener listener;
        volatile boolean stopped;

        Task(DownloadInfo info, String md5, int retryCount, int progressIntervalMs, AbsDownloadListener listener) {
            this.info = info;
            this.md5 = md5;
            this.retryCount = retryCount;
            this.progressIntervalMs = progressIntervalMs;
            this.listener = listener;
        }
    }

    /** Thrown inside a fetch that pause or cancel stopped; they have told the listener already. */
    private static class StoppedException extends Exception {
    }

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /** Takes the builder's pool size; only an engine not made yet can still take it. */
    public static synchronized void init(DownloaderBuilder builder) {
        poolSize = builder.maxDownloadPoolSize;
    }

    public int getDownloadId(String url, String savePath) {
        return (url + "|" + savePath).hashCode();
    }

    public DownloadInfo getDownloadInfo(int id) {
        Task task = tasks.get(id);
        return task == null ? null : task.info;
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        return getDownloadInfo(getDownloadId(url, savePath));
    }

    /** 0 when there is no such task. */
    public int getStatus(int id) {
        DownloadInfo info = getDownloadInfo(id);
        return info == null ? 0 : info.getStatus();
    }

    /**
     * Starts a task from the first byte. A task of the same url and path that is downloading goes
     * on as it is; any other is replaced and its file deleted.
     */
    public int addTask(String url, List<String> backUpUrls, String savePath, String name, String mimeType,
                       String md5, int retryCount, int progressIntervalMs, AbsDownloadListener listener) {
        int id = getDownloadId(url, savePath);
        Task old = tasks.get(id);
        if (old != null && old.info.isDownloadingStatus()) {
            return id;
        }
        if (name == null || name.isEmpty()) {
            String path = url.replaceAll("[?#].*$", "");
            name = path.endsWith("/") ? "download" : path.substring(path.lastIndexOf('/') + 1);
        }
        DownloadInfo info = new DownloadInfo(id, url, backUpUrls, savePath, name, mimeType);
        new File(info.getTargetFilePath()).delete();
        Task task = new Task(info, md5, retryCount, progressIntervalMs, listener);
        tasks.put(id, task);
        run(task);
        return id;
    }

    /** The engine has no size advice to ignore: each task starts at once. */
    public void forceDownloadIngoreRecommendSize(int id) {
    }

    public void pause(int id) {
        Task task = tasks.get(id);
        if (task == null || !task.info.isDownloadingStatus()) {
            return;
        }
        task.stopped = true;
        task.info.setStatus(DownloadStatus.PAUSED);
        post(() -> task.listener.onPause(task.info));
    }

    public boolean canResume(int id) {
        int status = getStatus(id);
        return status == DownloadStatus.PAUSED || status == DownloadStatus.FAILED;
    }

    public void resume(int id) {
        Task task = tasks.get(id);
        if (task == null || !canResume(id)) {
            return;
        }
        restartTask(task);
    }

    /** Downloads the task again from the first byte. */
    public void restart(int id) {
        Task task = tasks.get(id);
        if (task == null) {
            return;
        }
        task.stopped = true;
        new File(task.info.getTargetFilePath()).delete();
        task.info.setCurBytes(0);
        restartTask(task);
    }

    /** Stops the task and deletes its file; its DownloadInfo stays, as canceled. */
    public void cancel(int id) {
        Task task = tasks.get(id);
        if (task == null || task.info.getStatus() == DownloadStatus.CANCELED) {
            return;
        }
        task.stopped = true;
        task.info.setStatus(DownloadStatus.CANCELED);
        new File(task.info.getTargetFilePath()).delete();
        post(() -> task.listener.onCanceled(task.info));
    }

    private void restartTask(Task old) {
        Task task = new Task(old.info, old.md5, old.retryCount, old.progressIntervalMs, old.listener);
        tasks.put(old.info.getId(), task);
        run(task);
    }

    private void run(Task task) {
        DownloadInfo info = task.info;
        info.setStatus(DownloadStatus.START);
        post(() -> task.listener.onStart(info));
        pool.execute(() -> {
            List<String> urls = new ArrayList<>();
            urls.add(info.getUrl());
            urls.addAll(info.getBackUpUrls());
            BaseException error = null;
            try {
                for (int attempt = 0; attempt <= task.retryCount; attempt++) {
                    try {
                        fetch(task, urls.get(attempt % urls.size()));
                        error = null;
                        break;
                    } catch (BaseException e) {
                        error = e;
                    }
                }
                if (error == null && task.md5 != null && !task.md5.equalsIgnoreCase(md5(info.getTargetFilePath()))) {
                    error = new BaseException(1005, "md5 does not match");
                }
            } catch (StoppedException e) {
                return;
            }
            if (task.stopped) {
                return;
            }
            BaseException failure = error;
            info.setStatus(failure == null ? DownloadStatus.SUCCESSED : DownloadStatus.FAILED);
            post(() -> {
                if (failure == null) {
                    task.listener.onSuccessed(info);
                } else {
                    task.listener.onFailed(info, failure);
                }
            });
        });
    }

    /**
     * Each attempt reads the whole remaining file over a single connection, appending after the
     * bytes already on disk when the server answers 206. The real engine can split a file into
     * several chunks fetched in parallel, so a change that counts on chunked behaviour cannot be
     * checked against this stub.
     */
    private void fetch(Task task, String url) throws BaseException, StoppedException {
        DownloadInfo info = task.info;
        info.setConnectionUrl(url);
        File file = new File(info.getTargetFilePath());
        file.getParentFile().mkdirs();
        long have = file.length();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new BaseException(code, "HTTP " + code + " from " + url);
            }
            long length = connection.getContentLengthLong();
            info.setCurBytes(have);
            info.setTotalBytes(length < 0 ? -1 : have + length);
            info.setStatus(DownloadStatus.RUNNING);
            long lastProgress = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.stopped) {
                        throw new StoppedException();
                    }
                    out.write(buffer, 0, n);
                    info.setCurBytes(info.getCurBytes() + n);
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= task.progressIntervalMs) {
                        lastProgress = now;
                        post(() -> task.listener.onProgress(info));
                    }
                }
            }
            if (info.getTotalBytes() < 0) {
                info.setTotalBytes(info.getCurBytes());
            }
        } catch (IOException e) {
            throw new BaseException(1000, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
