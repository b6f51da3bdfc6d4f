// Stand-in for the JS bridge library's page-title module: the page sets the title its host shows.
package com.ralrino

interface TitleCallback {
    fun setTitle(title: String?)
}

open class TitleBridge {
    private var callback: TitleCallback? = null

    fun setTitleCallback(callback: TitleCallback?) {
        this.callback = callback
    }

    @BridgeMethod("setTitle")
    fun setTitle(@BridgeContext context: BridgeCallContext?, @BridgeParam("title") title: String?): BridgeResult {
        val cb = callback ?: return BridgeResults.fail("no title view")
        cb.setTitle(title)
        return BridgeResults.success("success")
    }
}
