package com.ralrino

import java.net.URLEncoder

/** URL query text from name/value pairs. */
object UrlEncodeUtils {

    /** "a=1&b=2", names and values encoded in the charset. */
    fun format(params: List<android.util.Pair<String, String>>, charset: String): String =
        params.joinToString("&") { URLEncoder.encode(it.first, charset) + "=" + URLEncoder.encode(it.second, charset) }
}
