/*
 * Holds an action's label and notice string resources, a changeable notice-visibility flag, and a
 * click callback.
 */
package g.channel.union

import android.support.annotation.StringRes

data class ActionItem(
        @StringRes val text: Int,
        @StringRes val notice: Int,
        var showNotice: Boolean,
        val onClick: () -> Unit
) {
}
