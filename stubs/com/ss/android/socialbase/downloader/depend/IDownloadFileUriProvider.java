// Stand-in for the maker's download library: gives the uri another app opens a downloaded file by.
package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;

public interface IDownloadFileUriProvider {
    Uri getUriForFile(String authority, String path);
}
