// Stand-in for the maker's download library: starts app download tasks and installs a finished package.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppDownloader {
    private static final AppDownloader INSTANCE = new AppDownloader();

    private final Map<Integer, IDownloadFileUriProvider> uriProviders = new ConcurrentHashMap<>();
    private String fileProviderAuthority;

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    public void setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
    }

    /** Returns the task id; the download starts at once. */
    public int addDownloadTask(AppTaskBuilder builder) {
        AbsDownloadListener listener = builder.listener != null ? builder.listener : new AbsDownloadListener() {
        };
        int id = Downloader.getInstance(builder.context).addTask(builder.url, builder.backUpUrls, builder.savePath,
                builder.name, builder.mimeType, builder.md5, builder.retryCount,
                builder.minProgressTimeMsInterval, listener);
        if (builder.fileUriProvider != null) {
            uriProviders.put(id, builder.fileUriProvider);
        }
        return id;
    }

    /** Opens the package installer on a finished task's file; false when there is none. */
    public static boolean startInstall(Context context, int id) {
        DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(id);
        if (info == null || info.getStatus() != DownloadStatus.SUCCESSED) {
            return false;
        }
        IDownloadFileUriProvider provider = INSTANCE.uriProviders.get(id);
        Uri uri = provider != null
                ? provider.getUriForFile(INSTANCE.fileProviderAuthority, info.getTargetFilePath())
                : Uri.fromFile(new File(info.getTargetFilePath()));
        String type = info.getMimeType() != null ? info.getMimeType() : "application/vnd.android.package-archive";
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
