/*
 * Marker event with no data, delivered only to subscribers registered for this exact class.
 */
package g.channel.union

class GenericEvent() : Event() {}
