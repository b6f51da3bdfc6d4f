/*
 * Schedules windows by type, where a larger type value has higher priority. A window shows at once
 * unless an active window of the same or higher type exists; otherwise it waits. removeWindow
 * drops an id from both lists and promotes at most one pending window. Ids come from a counter
 * that starts at 1.
 */
package g.channel.union

import java.util.LinkedList

object WindowSchedulerImpl : WindowScheduler {

    private val pendingWindows = LinkedList<WindowEntry>() // ordered
    private val activeWindows = ArrayList<WindowEntry>(); // ordered
    private var nextId = 1

    override fun enqueue(type: Int, window: WindowScheduler.WindowCallback): Int {
        val entry = WindowEntry(nextId++, type, window);

        var isAdded = false
        // Example: with TYPE_DIALOG (2) active, enqueueing TYPE_POPUP (4) shows immediately, while
        // TYPE_OTHER (1) waits.
        if (activeWindows.isNotEmpty() && type <= activeWindows.last().type) {
            // Inserts before the first pending entry with a lower type. This keeps pending sorted
            // by descending type, first-in-first-out within one type.
            for ((index, windowEntry) in pendingWindows.withIndex()) {
                if (type > windowEntry.type) {
                    pendingWindows.add(index, entry)
                    isAdded = true
                    break
                }
            }
            if (!isAdded) pendingWindows.add(entry)
        } else {
            activeWindows.add(entry)
            window.onWindowShown(entry.id)
        }
        return entry.id
    }

    override fun removeWindow(windowId: Int) {
        activeWindows.removeAll { windowEntry -> windowEntry.id == windowId }
        pendingWindows.removeAll { windowEntry -> windowEntry.id == windowId }
        // A pending head is promoted only if nothing is active or it outranks the newest active
        // window.
        if(pendingWindows.isNotEmpty() && (activeWindows.isEmpty() || pendingWindows.first.type > activeWindows.last().type)) {
            val windowEntry = pendingWindows.pop()
            activeWindows.add(windowEntry)
            windowEntry.window.onWindowShown(windowEntry.id)
        }
    }

    private class WindowEntry {
        val id: Int
        val type: Int
        val window: WindowScheduler.WindowCallback
        constructor(id: Int, type: Int, window: WindowScheduler.WindowCallback) {
            this.id = id
            this.type = type
            this.window = window
        }
    }
}
