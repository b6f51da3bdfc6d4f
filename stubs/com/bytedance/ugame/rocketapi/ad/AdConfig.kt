// Stand-in for the host's API: the slot the host asks an ad for.
package com.bytedance.ugame.rocketapi.ad

class AdConfig {
    var codeId: String? = null
    var isAutoPlay: Boolean = false
    var imageAcceptedWidth: Int = 0
    var imageAcceptedHeight: Int = 0
    var expressViewAcceptedWidth: Float = 0f
    var expressViewAcceptedHeight: Float = 0f
    var isSupportDeepLink: Boolean = true
    var adCount: Int = 1
    var rewardName: String? = null
    var rewardAmount: Int = 0
    var mediaExtra: String? = null
    var userId: String? = null
    var orientation: Int = 1
    var nativeAdType: Int = 0
    var adloadSeq: Int = 0
    var primeRit: String? = null
    var externalABVid: IntArray? = null
}
