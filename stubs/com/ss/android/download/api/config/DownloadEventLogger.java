// Stand-in for the maker's download library: where download events are logged.
package com.ss.android.download.api.config;

import com.ss.android.download.api.model.DownloadEventModel;

public interface DownloadEventLogger {
    void onEvent(DownloadEventModel model);

    void onV3Event(DownloadEventModel model);
}
