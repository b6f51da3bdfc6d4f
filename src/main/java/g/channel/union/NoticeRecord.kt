/*
 * Notice id, shown time and flag; toString gives, e.g., 5:100:false.
 */
package g.channel.union

data class NoticeRecord(
        val id: Long,
        var shownTime: Long,
        var focusNotShow: Boolean = false
) {
    override fun toString(): String {
        return "$id:$shownTime:$focusNotShow"
    }
}
