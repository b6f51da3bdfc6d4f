// Stand-in for the maker's download library: which events a download logs.
package com.ss.android.download.api.download;

public interface DownloadEventConfig {
    boolean isEnableV3Event();
}
