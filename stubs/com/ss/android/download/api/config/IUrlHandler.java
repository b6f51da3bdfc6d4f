// Stand-in for the maker's download library: opens a url the library is asked to open.
package com.ss.android.download.api.config;

import android.content.Context;

public interface IUrlHandler {
    boolean openUrl(Context context, String url);
}
