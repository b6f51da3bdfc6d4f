// Stand-in for the URL helper that encodes name/value pairs as a query string.
package com.ralrino

import java.net.URLEncoder

object QueryFormatter {
    @JvmStatic
    fun format(pairs: List<android.util.Pair<String, String>>, charset: String): String =
        pairs.joinToString("&") { URLEncoder.encode(it.first, charset) + "=" + URLEncoder.encode(it.second ?: "", charset) }
}
