package g.channel.union

/**
 * Hears the customer service unread message count.
 */
interface RedDotCallback {
    fun onUnreadCountChanged(unReadCount: Int)
}
