/*
 * A publish/subscribe hub maps each event class name to its subscribers and delivers every post
 * asynchronously on the main thread. Subscribers are filed under each class returned by
 * getSubscribedEvents. postEvent looks up the event's exact runtime class and gives each match its
 * own Runnable on the main-looper Handler. The map is guarded by the object's lock, while onEvent2
 * runs later, outside it.
 */
package g.channel.union

import android.os.Handler
import android.os.Looper

import java.util.HashMap
import java.util.LinkedList

object EventBus2 {

    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by Class.name; each list keeps registration order and holds no duplicates, and lists
     * left empty by unregister stay in the map.
     */
    private val listeners: HashMap<String, LinkedList<EventSubscriber>> = HashMap()

    @Synchronized
    fun register(subscriber: EventSubscriber?) {
        if (subscriber == null) return
        val eventClasses = subscriber.getSubscribedEvents()
        for (eventClass in eventClasses) {
            var subscribers = listeners[eventClass.name]
            if (subscribers == null) {
                subscribers = LinkedList<EventSubscriber>()
                listeners[eventClass.name] = subscribers
            }
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber)
            }
        }
    }

    @Synchronized
    fun unregister(subscriber: EventSubscriber?) {
        if (subscriber == null) return
        val eventClasses = subscriber.getSubscribedEvents()
        for (eventClass : Class<Event> in eventClasses) {
            val subscribers = listeners[eventClass.name] ?: continue
            subscribers.removeLastOccurrence(subscriber)
        }
    }

    @Synchronized
    fun postEvent(event: Event) {
        // Exact class-name match only, so a subclass event never reaches subscribers registered
        // for its parent class.
        val subscribers = listeners[event.javaClass.name] ?: return
        for (subscriber: EventSubscriber in subscribers) {
            // Posting rather than calling means onEvent2 runs after this lock is released, so a
            // subscriber may register or unregister from its callback without disturbing this
            // loop; one removed before its task runs still receives the event.
            handler.post(DispatchTask(subscriber, event))
        }

    }

    // Delivers the event to the subscriber on the main thread
    private class DispatchTask(val subscriber: EventSubscriber, val event: Event): Runnable {
        override fun run() {
            subscriber.onEvent2(event)
        }
    }

}
