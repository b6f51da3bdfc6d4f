/*
 * Marker event with no data; EventBus2 delivers it only to subscribers listing this exact class.
 */
package g.channel.union

class DrawerHideEvent() : Event() {
}
