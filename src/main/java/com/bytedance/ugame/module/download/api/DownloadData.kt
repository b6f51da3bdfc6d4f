package com.bytedance.ugame.module.download.api

/**
* 数据类
*/
data class DownloadData(
    val urlKey: String,
    val secondUrl: String,
    val downLoadStatus: Int,
    val inputFileName: String,
    val downloadedSize: Long,
    val totalSize: Long
)
