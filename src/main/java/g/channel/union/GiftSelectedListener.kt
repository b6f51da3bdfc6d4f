/*
 * Callback for reacting when the user picks a HomeInfo.TabItem gift entry.
 */
package g.channel.union

interface GiftSelectedListener {
  fun onGiftSelected(item: HomeInfo.TabItem)
}
