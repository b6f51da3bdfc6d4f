package g.channel.union

/**
 * Asks the checkout counter to move from one page to another (its setStatusWithFlag), from a page
 * that is not one of its own.
 */
class TradeEvent(val fromPage: Int, val toPage: Int, val withAnimation: Boolean, val hideConfirm: Boolean) : Event()
