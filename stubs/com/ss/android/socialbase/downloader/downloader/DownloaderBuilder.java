// Stand-in for the maker's download library: the engine's settings.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import org.json.JSONObject;

public class DownloaderBuilder {
    int maxDownloadPoolSize = 4;

    public DownloaderBuilder(Context context) {
    }

    public DownloaderBuilder maxDownloadPoolSize(int size) {
        maxDownloadPoolSize = size;
        return this;
    }

    // Switches and settings of the real engine's strategies; this one has a single strategy.
    public DownloaderBuilder downloadExpSwitch(int expSwitch) {
        return this;
    }

    public DownloaderBuilder downloadSetting(JSONObject setting) {
        return this;
    }
}
