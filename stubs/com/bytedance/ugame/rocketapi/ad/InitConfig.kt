// Stand-in for the host's API: the host's settings for starting the ad SDK.
package com.bytedance.ugame.rocketapi.ad

class InitConfig {
    var appId: String = ""
    var debugAppId: String? = null
    var appName: String? = null
    var titleBarTheme: Int = 0
    var isAllowShowNotify: Boolean = true
    var isAllowShowPageWhenScreenLock: Boolean = false
    var isDebug: Boolean = false
    var directDownloadNetworkType: IntArray? = null
}
