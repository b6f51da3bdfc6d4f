// Stand-in for the JS bridge library: modules with @BridgeMethod functions are registered per WebView, and calls from the page are dispatched to them by name.
package com.ralrino

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject
import java.util.WeakHashMap

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class BridgeMethod(val value: String, val privilege: String = "public", val sync: String = "ASYNC")

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class BridgeParam(val value: String)

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class BridgeContext

/** The page a call comes from. */
class BridgeCallContext(val webView: WebView?, val url: String?)

class BridgeResult(val code: Int, val message: String?, val data: JSONObject?) {
    fun toJson(): JSONObject = JSONObject().put("code", code).put("msg", message ?: "").put("data", data ?: JSONObject())

    companion object {
        const val CODE_SUCCESS = 1
        const val CODE_ERROR = 0
        const val CODE_NO_PRIVILEGE = -1
        const val CODE_INVALID = -3

        @JvmStatic fun success(data: JSONObject?, message: String?) = BridgeResult(CODE_SUCCESS, message, data)
        @JvmStatic @JvmOverloads fun error(message: String? = null, data: JSONObject? = null) = BridgeResult(CODE_ERROR, message, data)
        @JvmStatic fun invalid() = BridgeResult(CODE_INVALID, "invalid", null)
        @JvmStatic fun noPrivilege() = BridgeResult(CODE_NO_PRIVILEGE, "no privilege", null)
    }
}

object BridgeResults {
    @JvmStatic fun success(message: String?) = BridgeResult.success(JSONObject(), message)
    @JvmStatic fun fail(message: String?) = BridgeResult.error(message, JSONObject())
}

/** Decides whether a page may call a module's methods. */
interface BridgeHandler {
    fun isEnabled(context: BridgeCallContext?): Boolean
}

abstract class BridgeModule(val handler: BridgeHandler)

/** Methods every page may call on the web view that hosts it. */
interface BrowserView {
    fun closePage(): Boolean
    fun openPage(url: String?, openStyle: String?)
    fun openNewWebView(url: String?, title: String?, enterFrom: String?, requestParams: String?): Boolean
    fun openInOutBrowser(url: String?)
    fun showNavBar()
    fun hideNavBar()
    fun openEditor(params: String?)
    fun setNavBarEnabled(enabled: Boolean)
    fun setTitleBarEnabled(enabled: Boolean)
    fun setOrientation(orientation: String?)
}

object BridgeRegistry {
    const val JS_NAME = "JSBridge"
    private val modules = WeakHashMap<WebView, MutableList<Any>>()
    private val urls = WeakHashMap<WebView, String>()
    private val main = Handler(Looper.getMainLooper())

    /** Lets the page call `JSBridge.call(method, paramsJson, callbackId)`; results come back through `window.JSBridge_onResult`. */
    fun attachWebView(webView: WebView) {
        modules.getOrPut(webView) { ArrayList() }
        webView.addJavascriptInterface(JsEntry(webView), JS_NAME)
    }

    fun register(module: Any, webView: WebView) {
        val list = modules.getOrPut(webView) { ArrayList() }
        if (!list.contains(module)) list.add(module)
    }

    fun unregister(module: Any, webView: WebView) {
        modules[webView]?.remove(module)
    }

    /** Records the page a web view shows, as its client sees it; calls are checked against it. */
    fun onPageStarted(webView: WebView, url: String?) {
        if (url != null) urls[webView] = url
    }

    /** Runs one call from the page: the first registered module with a method of that name answers. */
    fun call(webView: WebView, method: String, params: JSONObject?): BridgeResult {
        val context = BridgeCallContext(webView, urls[webView] ?: webView.url)
        for (module in modules[webView].orEmpty().toList()) {
            val m = module.javaClass.methods.firstOrNull { it.getAnnotation(BridgeMethod::class.java)?.value == method } ?: continue
            val args = m.parameterAnnotations.mapIndexed { i, anns ->
                val name = anns.filterIsInstance<BridgeParam>().firstOrNull()?.value
                when {
                    anns.any { it is BridgeContext } -> context
                    name == "__all_params__" -> params ?: JSONObject()
                    name != null -> argValue(params?.opt(name), m.parameterTypes[i])
                    else -> null
                }
            }
            return m.invoke(module, *args.toTypedArray()) as? BridgeResult ?: BridgeResult.success(JSONObject(), "success")
        }
        return BridgeResult.error("method not found: $method", JSONObject())
    }

    private fun argValue(v: Any?, type: Class<*>): Any? = when (type) {
        Int::class.javaPrimitiveType -> (v as? Number)?.toInt() ?: 0
        Long::class.javaPrimitiveType -> (v as? Number)?.toLong() ?: 0L
        Boolean::class.javaPrimitiveType -> v as? Boolean ?: false
        String::class.java -> v?.toString()
        else -> v
    }

    private class JsEntry(private val webView: WebView) {
        @JavascriptInterface
        fun call(method: String, params: String?, callbackId: String?) {
            main.post {
                val result = call(webView, method, if (params.isNullOrEmpty()) null else JSONObject(params))
                webView.evaluateJavascript("window.JSBridge_onResult && window.JSBridge_onResult(${JSONObject.quote(callbackId ?: "")}, ${result.toJson()})", null)
            }
        }
    }
}
