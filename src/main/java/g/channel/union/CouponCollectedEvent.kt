/*
 * Immutable value holding one Long id, with data-class equality, hashing and copy.
 */
package g.channel.union

data class CouponCollectedEvent(val id: Long)
