/*
 * Immutable value pairing a show flag with an Int tab type, compared by both fields.
 */
package g.channel.union

data class RedDotEvent(val isShow: Boolean, val tabType: Int)
