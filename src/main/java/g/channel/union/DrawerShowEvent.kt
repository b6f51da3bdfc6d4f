/*
 * Marker event with no data, routed by EventBus2 only to subscribers of this exact class.
 */
package g.channel.union

class DrawerShowEvent() : Event() {
}
