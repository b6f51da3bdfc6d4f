package g.channel.union

/**
 * One popup's show record, stored as "id:shownTime:focusNotShow".
 */
class PopupShowRecord(val id: Long, private var shownTime: Long, private var focusNotShow: Boolean = false) {

    fun getShownTime(): Long = shownTime

    fun setShownTime(time: Long) {
        shownTime = time
    }

    fun isFocusNotShow(): Boolean = focusNotShow

    fun setFocusNotShow(notShow: Boolean) {
        focusNotShow = notShow
    }

    override fun toString(): String = "$id:$shownTime:$focusNotShow"
}
