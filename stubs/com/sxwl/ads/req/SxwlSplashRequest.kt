// Stand-in for the splash-ad SDK's request, not the real library: the ad slot and what the ad shows.
package com.sxwl.ads.req

class SxwlSplashRequest(val adId: String, extra: String, options: Any?) {
    var title = ""
    var desc = ""
    var autoHideDisabled = false

    fun setAppTitle(text: String) { title = text }

    fun setAppDesc(text: String) { desc = text }

    fun setDisableAutoHideAd(flag: Boolean) { autoHideDisabled = flag }
}
