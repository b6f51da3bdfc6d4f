/*
 * Contract for downloads addressed by their URL: start or act on one, subscribe to it,
 * unsubscribe, cancel it, or query its DownloadInfo. Lifecycle hooks mirror the host screen, and
 * the file and package names may be null.
 */
package com.bytedance.ugame.module.download.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadController {
    void onResume(Context context);

    void onPause();

    void onDestroy();

    void action(Context context, String downloadUrl, @Nullable String fileName, @Nullable String packageName);

    void subscribe(Context context, String downloadUrl, @Nullable String fileName, @Nullable String packageName);

    void unSubscribe(String downloadUrl);

    void cancel(String downloadUrl);

    DownloadInfo queryDownload(String downloadUrl);
}
