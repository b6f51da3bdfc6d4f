// Stand-in for the scheme router: opens a route uri (with its added parameters) as a VIEW intent.
package com.ralrino

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class Router private constructor(private val context: Context, private val url: String) {
    private val params = LinkedHashMap<String, String?>()

    fun withParam(key: String, value: String?): Router {
        params[key] = value
        return this
    }

    /** Returns false when no activity handles the route. */
    fun open(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        params.forEach { (k, v) -> intent.putExtra(k, v) }
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {
        @JvmStatic
        fun buildRoute(context: Context, url: String): Router = Router(context, url)
    }
}
