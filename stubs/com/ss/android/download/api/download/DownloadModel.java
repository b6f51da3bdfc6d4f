// Stand-in for the maker's download library: what to download.
package com.ss.android.download.api.download;

public interface DownloadModel {
    long getId();

    String getDownloadUrl();

    String getFileName();

    String getName();
}
