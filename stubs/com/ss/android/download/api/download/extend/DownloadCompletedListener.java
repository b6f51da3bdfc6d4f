// Stand-in for the maker's download library: hears how every download ends.
package com.ss.android.download.api.download.extend;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadCompletedListener {
    void onDownloadStart(DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig);

    void onDownloadFailed(DownloadInfo info, BaseException e, String failedResumeCause);

    void onCanceled(DownloadInfo info);

    void onDownloadFinished(DownloadInfo info, String path);

    void onInstalled(DownloadInfo info, String packageName);
}
