/*
 * Event carrying two integer types, originType and respectType, and two flags read only through
 * isNeedAnimation and isHideConfirmFragment.
 */
package g.channel.union

class DrawerTransitionEvent(
        val originType: Int,
        val respectType: Int,
        private val needAnimation: Boolean,
        private val hideConfirmFragment: Boolean) : Event() {

    fun isNeedAnimation() : Boolean {
        return needAnimation
    }

    fun isHideConfirmFragment() : Boolean {
        return hideConfirmFragment
    }
}
