// Stand-in for the maker's download library: one task's file, source and progress.
package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;

import java.io.File;
import java.util.List;

public class DownloadInfo {
    private final int id;
    private final String url;
    private final List<String> backUpUrls;
    private final String savePath;
    private final String name;
    private final String mimeType;
    private volatile int status;
    private volatile long curBytes;
    private volatile long totalBytes;
    private volatile String connectionUrl;

    public DownloadInfo(int id, String url, List<String> backUpUrls, String savePath, String name, String mimeType) {
        this.id = id;
        this.url = url;
        this.backUpUrls = backUpUrls;
        this.savePath = savePath;
        this.name = name;
        this.mimeType = mimeType;
        this.connectionUrl = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getBackUpUrls() {
        return backUpUrls;
    }

    /** The first backup url, "" when there is none. */
    public String getBackUpUrl() {
        return backUpUrls.isEmpty() ? "" : backUpUrls.get(0);
    }

    /** The url the last connection used: the main one or a backup. */
    public String getConnectionUrl() {
        return connectionUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTargetFilePath() {
        return new File(savePath, name).getPath();
    }

    public int getStatus() {
        return status;
    }

    public boolean isDownloadingStatus() {
        return DownloadStatus.isDownloading(status);
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** Percent done, 0 while the length is unknown. */
    public int getDownloadProcess() {
        return totalBytes > 0 ? (int) (curBytes * 100 / totalBytes) : 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }
}
