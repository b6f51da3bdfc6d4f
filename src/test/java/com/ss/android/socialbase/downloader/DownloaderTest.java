package com.ss.android.socialbase.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Test
    public void writesTheServedBytesToTheFile() throws Exception {
        byte[] body = new byte[50_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String dir = context.getFilesDir().getPath();
            List<String> events = new ArrayList<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pkg.apk";
            int id = AppDownloader.getInstance().addDownloadTask(new AppTaskBuilder(context, url).savePath(dir)
                    .mainThreadListener(new AbsDownloadListener() {
                        @Override
                        public void onStart(DownloadInfo info) {
                            events.add("start");
                        }

                        @Override
                        public void onSuccessed(DownloadInfo info) {
                            events.add("success");
                        }
                    }));
            Downloader downloader = Downloader.getInstance(context);
            for (int i = 0; i < 100 && downloader.getStatus(id) != DownloadStatus.SUCCESSED; i++) Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();

            DownloadInfo info = downloader.getDownloadInfo(url, dir);
            assertEquals(body.length, info.getTotalBytes());
            assertEquals(100, info.getDownloadProcess());
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "pkg.apk").toPath()));
            assertEquals(List.of("start", "success"), events);
        } finally {
            server.stop(0);
        }
    }
}
