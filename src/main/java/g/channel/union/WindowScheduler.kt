/*
 * Declares a queue that shows windows by numeric type. enqueue returns an id for removeWindow, and
 * the callback fires with that id once the window may be shown.
 */
package g.channel.union

interface WindowScheduler {

    companion object {
        const val TYPE_OTHER = 1
        const val TYPE_DIALOG = 2
        const val TYPE_ANNOUNCEMENT = 3
        const val TYPE_POPUP = 4
    }

    fun enqueue(type: Int, window: WindowCallback): Int
    fun removeWindow(windowId: Int)

    interface WindowCallback {
        fun onWindowShown(windowId: Int)
    }
}
