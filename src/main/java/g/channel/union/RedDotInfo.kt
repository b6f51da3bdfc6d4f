/*
 * Holds a red-dot type paired with its count; both are read-only.
 */
package g.channel.union

class RedDotInfo(val reddotType: Int, val reddotCount: Int)
