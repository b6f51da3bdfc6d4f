/*
 * Open base class for every event; EventBus2 routes instances by their runtime class name.
 */
package g.channel.union

open class Event {}
