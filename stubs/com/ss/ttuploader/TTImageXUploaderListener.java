// Stand-in for the maker's image uploader: hears an upload end (what 3: done, 2: failed).
package com.ss.ttuploader;

public interface TTImageXUploaderListener {
    void onNotify(int what, long parameter, TTImageXInfo info);
}
