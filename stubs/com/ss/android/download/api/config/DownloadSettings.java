// Stand-in for the maker's download library: the app's remote download settings.
package com.ss.android.download.api.config;

import org.json.JSONObject;

public interface DownloadSettings {
    JSONObject get();
}
