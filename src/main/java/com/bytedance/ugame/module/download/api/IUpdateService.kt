/*
 * Declares update checking and update-download control, exposing progress as observable
 * UpdateState values through LiveData.
 */
package com.bytedance.ugame.module.download.api

import android.arch.lifecycle.LiveData

interface IUpdateService {
    fun checkUpdate()
    fun getUpdateState(): LiveData<UpdateState>
    fun restartDownloadUpdate()
    fun startDownloadUpdate()
    fun pauseDownloadUpdate()
    fun resumeDownloadUpdate()
    fun installUpdate()
}
