/*
 * Formats a count for display: zero or negative shows "0", counts below 10000 appear as is, and
 * larger counts are divided by 10000 and shown to one decimal with a w suffix, e.g. 12345 gives
 * "1.2w".
 */
package g.channel.union

class CountFormatter {

    companion object {
        @JvmStatic
        fun formatCount(count: Int): String {
            return when {
                count <= 0 -> {
                    "0"
                }
                count < 10000 -> {
                    count.toString()
                }
                else -> {
                    "${String.format("%.1f", count / 10000f)}w"
                }
            }
        }
    }
}
