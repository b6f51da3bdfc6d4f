// Stand-in for the maker's download library: how a download started from a page behaves.
package com.ss.android.download.api.download;

public interface DownloadController {
}
