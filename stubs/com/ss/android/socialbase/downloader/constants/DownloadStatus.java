// Stand-in for the maker's download library: the status codes a task's DownloadInfo carries.
package com.ss.android.socialbase.downloader.constants;

public final class DownloadStatus {
    public static final int FAILED = -1;
    public static final int PAUSED = -2;
    public static final int SUCCESSED = -3;
    public static final int CANCELED = -4;
    public static final int START = 2;
    public static final int RUNNING = 4;

    private DownloadStatus() {
    }

    public static boolean isDownloading(int status) {
        return status > 0;
    }
}
