/*
 * Immutable value pairing an Int id with a cdKey string, compared by both fields.
 */
package g.channel.union

data class GiftCollectedEvent(val id: Int, val cdKey: String)
