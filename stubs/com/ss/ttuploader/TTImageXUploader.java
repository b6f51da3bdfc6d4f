// Stand-in for the maker's image uploader: POSTs each file to the upload domain (or to the SDK's server URL when one is set) and reads the store uri from the JSON answer; the listener hears on the main thread.
package com.ss.ttuploader;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class TTImageXUploader {
    static final int NOTIFY_FAILED = 2;
    static final int NOTIFY_SUCCESS = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String token;
    private String[] filePaths = new String[0];
    private String domain;
    private int fileRetryCount;
    private int timeoutSeconds = 40;
    private TTImageXUploaderListener listener;
    private volatile boolean closed;

    public void setUploadToken(String token) {
        this.token = token;
    }

    public void setFilePath(int count, String[] paths) {
        filePaths = paths;
    }

    public void setImageUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setFileRetryCount(int count) {
        fileRetryCount = count;
    }

    public void setSliceTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    /** Each file goes in one request, so there are no slices to retry. */
    public void setSliceReTryCount(int count) {
    }

    /** Each file goes in one request over one socket. */
    public void setSocketNum(int count) {
    }

    public void setListener(TTImageXUploaderListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(() -> {
            for (String path : filePaths) {
                TTImageXInfo info = new TTImageXInfo();
                for (int attempt = 0; attempt <= fileRetryCount && info.mStoreUri == null; attempt++) {
                    upload(path, info);
                }
                notify(info.mStoreUri != null ? NOTIFY_SUCCESS : NOTIFY_FAILED, info);
            }
        }, "imagex-upload").start();
    }

    /** No notifications come after close. */
    public void close() {
        closed = true;
    }

    private String uploadUrl() throws Exception {
        String server = SdkCoreData.getInstance().getServerUrl();
        String base = server != null ? server.replaceAll("/+$", "") : "https://" + domain;
        return base + "/imagex/upload?token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
    }

    /**
     * The whole file goes in one POST to the ImageX upload path on the chosen server, and success
     * is taken only from a non-empty store_uri in the JSON answer. The real ImageX upload is a
     * multi-step exchange: it first applies for an upload address, then sends the data, then
     * commits the upload.
     */
    private void upload(String path, TTImageXInfo info) {
        info.mErrcode = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uploadUrl()).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-File-Name", new File(path).getName());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(new File(path).toPath()));
            }
            info.mErrcode = connection.getResponseCode();
            if (info.mErrcode / 100 != 2) {
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            String storeUri = new JSONObject(body.toString("UTF-8")).optString("store_uri");
            info.mStoreUri = storeUri.isEmpty() ? null : storeUri;
        } catch (Exception e) {
            info.mStoreUri = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notify(int what, TTImageXInfo info) {
        main.post(() -> {
            if (!closed && listener != null) {
                listener.onNotify(what, 0, info);
            }
        });
    }
}
