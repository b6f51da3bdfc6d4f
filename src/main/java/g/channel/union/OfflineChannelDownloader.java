/*
 * Runs the whole download on the calling thread and reports through the callback only once
 * everything has finished. The channel's directory is deleted, recreated and filled from the
 * response stream by unzip. The "finished" marker is created only after the unzip completes, so a
 * directory without it holds an interrupted or failed unpack. Any exception is logged and leaves
 * success false. This includes an unavailable external cache directory, a network error and a
 * broken archive. An unsuccessful HTTP status or an empty body also gives false, but without an
 * exception.
 */
package g.channel.union;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a channel's zip package and unpacks it into "<cache>/ttcjpayWebData/<channel>/", then
 * writes the "finished" marker there. Runs on the caller's thread (OfflineDownloadQueue's).
 */
public class OfflineChannelDownloader {

    public interface DownloadCallback {
        void onFinished(boolean success);
    }

    public void download(String channel, String url, DownloadCallback callback) {
        boolean success = false;
        try {
            Context context = CashierManager.getInstance().getApplicationContext();
            // Throws if external storage is unavailable and getExternalCacheDir returns null; the
            // catch below then reports failure.
            File dir = new File(context.getExternalCacheDir().getPath() + WebOfflineManager.OFFLINE_DATA_DIR + channel);
            FileUtils.deleteRecursively(dir, true);
            dir.mkdirs();
            Request request = new Request.Builder().url(url).build();
            // Try-with-resources closes the response, and with it the body stream, on every path.
            try (Response response = NetworkClient.getInstance().getClient().newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    unzip(response.body().byteStream(), dir);
                    // createNewFile returns false when the marker already exists, and that also
                    // counts as failure here.
                    success = new File(dir, "finished").createNewFile();
                }
            }
        } catch (Exception e) {
            FileLog.logThrowable(e);
        }
        // Reached on every path, so the callback is called exactly once per download.
        if (callback != null) {
            callback.onFinished(success);
        }
    }

    private static void unzip(InputStream in, File dir) throws Exception {
        // The trailing separator stops a sibling directory from passing the prefix test. With dir
        // "/c/app", the entry "../app2/x" resolves to "/c/app2/x", which does not start with
        // "/c/app/".
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Entries that resolve outside the target directory are skipped without error.
                if (!file.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may list files without their directory entries, so the parents are
                // created here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends this file and
                    // moves on to the next entry.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
