/*
 * Callbacks for each download state: idle, active, paused, failed, finished, installed and
 * canceled. Active and paused also carry a percent value, and idle and canceled receive only the
 * model, without DownloadShortInfo.
 */
package com.bytedance.ugame.module.download.api;

import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.download.AdDownloadModel;

public interface IDownloadControllerListener {

    void onIdle(AdDownloadModel downloadModel);

    void onDownloadActive(AdDownloadModel downloadModel, DownloadShortInfo downloadInfo, int percent);

    void onDownloadPaused(AdDownloadModel downloadModel, DownloadShortInfo downloadInfo, int percent);

    void onDownloadFailed(AdDownloadModel downloadModel, DownloadShortInfo downloadInfo);

    void onInstalled(AdDownloadModel downloadModel, DownloadShortInfo downloadInfo);

    void onDownloadFinished(AdDownloadModel downloadModel, DownloadShortInfo downloadInfo);

    void onCanceled(AdDownloadModel downloadModel);
}
