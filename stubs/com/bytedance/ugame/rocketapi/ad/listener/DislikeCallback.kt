// Stand-in for the host's API: hears the user's dislike of a banner, shown over the given activity.
package com.bytedance.ugame.rocketapi.ad.listener

import android.app.Activity

abstract class DislikeCallback(val activity: Activity) {
    abstract fun onSelected(position: Int, value: String?)
    abstract fun onCancel()
    abstract fun onRefuse()
}
