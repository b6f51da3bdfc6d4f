/*
 * Immutable snapshot of app-update status: state is one of six codes, 0 to 5, and progress is set
 * for downloading, paused and failed. The other factories leave progress at 0.
 */
package com.bytedance.ugame.module.download.api

data class UpdateState(val state: Int, val progress: Float = 0f) {
    companion object {
        const val STATE_LATEST = 0
        const val STATE_AVAILABLE = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_PAUSED = 3
        const val STATE_FAILED = 4
        const val STATE_FINISHED = 5

        fun latest() = UpdateState(STATE_LATEST)
        fun available() = UpdateState(STATE_AVAILABLE)
        fun downloading(progress: Float) = UpdateState(STATE_DOWNLOADING, progress)
        fun paused(progress: Float) = UpdateState(STATE_PAUSED, progress)
        fun failed(progress: Float) = UpdateState(STATE_FAILED, progress)
        fun finished() = UpdateState(STATE_FINISHED)
    }
}
