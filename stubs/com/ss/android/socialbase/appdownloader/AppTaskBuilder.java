// Stand-in for the maker's download library: one download task's settings, handed to AppDownloader.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.downloader.IChunkCntCalculator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppTaskBuilder {
    final Context context;
    final String url;
    List<String> backUpUrls = new ArrayList<>();
    String name;
    String savePath;
    String md5;
    String mimeType;
    int minProgressTimeMsInterval = 1000;
    int retryCount;
    AbsDownloadListener listener;
    IDownloadFileUriProvider fileUriProvider;

    public AppTaskBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** The engine fetches every file in one piece, so the strategy is not asked. */
    public AppTaskBuilder chunkStrategy(IChunkCntCalculator calculator) {
        return this;
    }

    public AppTaskBuilder fileUriProvider(IDownloadFileUriProvider provider) {
        fileUriProvider = provider;
        return this;
    }

    public AppTaskBuilder backUpUrls(List<String> urls) {
        backUpUrls = new ArrayList<>(urls);
        return this;
    }

    public AppTaskBuilder name(String name) {
        this.name = name;
        return this;
    }

    public AppTaskBuilder savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public AppTaskBuilder md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public AppTaskBuilder mimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public AppTaskBuilder minProgressTimeMsInterval(int ms) {
        minProgressTimeMsInterval = ms;
        return this;
    }

    public AppTaskBuilder retryCount(int count) {
        retryCount = count;
        return this;
    }

    public AppTaskBuilder mainThreadListener(AbsDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Settings of the real engine's strategies; this one has a single strategy. */
    public AppTaskBuilder downloadSetting(JSONObject setting) {
        return this;
    }
}
