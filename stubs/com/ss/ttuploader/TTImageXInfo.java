// Stand-in for the maker's image uploader: what an upload ended with.
package com.ss.ttuploader;

public class TTImageXInfo {
    /** Where the image is stored, as the upload server named it. */
    public String mStoreUri;
    /** The HTTP status, or -1 when no answer came. */
    public int mErrcode;
}
