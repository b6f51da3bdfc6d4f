/*
 * Integer codes that classify download failures. They run from 0 to 7, and zero stands for an
 * unknown cause.
 */
package g.channel.union

object DownloadErrorCode {
    const val ERROR_UNKNOWN = 0
    const val ERROR_NETWORK = 1
    const val ERROR_STORAGE = 2
    const val ERROR_FILE_MISSING = 3
    const val ERROR_CANCELLED = 4
    const val ERROR_TIMEOUT = 5
    const val ERROR_INVALID_URL = 6
    const val ERROR_PERMISSION = 7
}
