package g.channel.union

/**
 * Hears a tab chosen in the drawer's tab list.
 */
interface TabSelectListener {
    fun onGiftSelected(item: HomeInfo.TabItem)
}
