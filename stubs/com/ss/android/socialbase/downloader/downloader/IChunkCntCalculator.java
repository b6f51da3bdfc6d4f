// Stand-in for the maker's download library: how many parallel pieces a file of a length is fetched in.
package com.ss.android.socialbase.downloader.downloader;

public interface IChunkCntCalculator {
    int calculateChunkCount(long length);
}
