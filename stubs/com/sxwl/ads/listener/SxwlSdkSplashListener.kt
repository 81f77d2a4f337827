// Stand-in for the splash-ad SDK's listener, not the real library.
package com.sxwl.ads.listener

import com.sxwl.ads.bean.SxwlError

interface SxwlSdkSplashListener {
    fun onLoadSuccess(reqId: String)
    fun onLoadError(error: SxwlError?, reqId: String?)
    fun onShow()
    fun onClicked()
    fun onShowError(error: SxwlError?, reqId: String?)
    fun onClosed()
}
