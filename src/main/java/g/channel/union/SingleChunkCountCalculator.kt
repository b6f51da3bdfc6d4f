/*
 * Makes the downloader fetch every file as a single chunk, whatever its length.
 */
package g.channel.union

import com.ss.android.socialbase.downloader.downloader.IChunkCntCalculator

internal object SingleChunkCountCalculator : IChunkCntCalculator {
    private const val DOWNLOAD_CHUNK_COUNT = 1 // 单线程
    override fun calculateChunkCount(length: Long): Int {
        return DOWNLOAD_CHUNK_COUNT
    }
}
