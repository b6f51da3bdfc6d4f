/*
 * Builds a file URI for this file with the current millisecond time added as a timestamp query
 * parameter.
 */
@file:JvmName("FileUrlUtil")

package g.channel.union

import android.net.Uri

import java.io.File

/**
 * 生成带时间戳的file path url
 */
fun File.toTimestampedUrl(): String {
    return Uri.fromFile(this).buildUpon()
            .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
            .build().toString()
}
