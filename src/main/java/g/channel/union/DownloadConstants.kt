/*
 * Shared keys, limits and error message texts for the download module, held in an interface
 * companion so callers can import each one as a static member. UpdateManager uses PROGRESS_MIN and
 * MAX_CONCURRENT_TASKS from here.
 */
package g.channel.union

interface DownloadConstants {
    companion object {
        const val MODULE_NAME = "Download_Module"
        const val TAG_DOWNLOAD = "download"
        const val KEY_FILE_NAME = "file_name"
        /**
         * Progress is a fraction between these two bounds. UpdateManager falls back to
         * PROGRESS_MIN when a download result carries no progress value.
         */
        const val PROGRESS_MIN = 0.0f
        const val PROGRESS_MAX = 1.0f
        const val PROGRESS_INTERVAL_MS = 1000
        const val ERROR_MSG_NO_STORAGE_PATH = "无法获取存储路径"
        const val ERROR_MSG_NO_RESUMABLE_TASK = "无可恢复的下载任务"
        const val ERROR_MSG_TOO_MANY_TASKS = "超过最大下载任务数量"
        const val ERROR_MSG_TASK_EXISTS = "下载任务已存在"
        const val MAX_CONCURRENT_TASKS = 5
        const val MAX_RETRY_COUNT = 3
        const val SP_KEY_STATUS_ALL = "gsdk_download_status_all"
        const val KEY_STATUS = "status"
        const val KEY_EXTRA = "extra"
        const val KEY_URL = "url"
        const val KEY_SDK_OPEN_ID = "sdk_open_id"
        const val KEY_ERROR_CODE = "error_code"
        const val KEY_ERROR_MSG = "error_msg"
    }
}
