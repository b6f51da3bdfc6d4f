/*
 * EventBus2 listener contract; getSubscribedEvents should return the same classes at register and
 * at unregister.
 */
package g.channel.union

interface EventSubscriber {
    fun onEvent2(event: Event)
    fun getSubscribedEvents(): Array<Class<Event>>
}
