/*
 * Enumerates four sides; ordinals follow declaration order, TOP 0 to RIGHT 3.
 */
package g.channel.union

enum class Edge {
  TOP, BOTTOM, LEFT, RIGHT
}
