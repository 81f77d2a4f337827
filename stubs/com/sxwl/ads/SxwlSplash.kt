// Stand-in for the splash-ad SDK, not the real library: loads and shows succeed unless a test sets
// failNextLoads or failNextShow; a shown ad closes itself after AUTO_HIDE_MS.
package com.sxwl.ads

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sxwl.ads.bean.SxwlError
import com.sxwl.ads.listener.SxwlSdkSplashListener
import com.sxwl.ads.req.SxwlSplashRequest

class SxwlSplash(
    private val activity: Activity,
    private val request: SxwlSplashRequest,
    private val listener: SxwlSdkSplashListener
) {
    companion object {
        const val AUTO_HIDE_MS = 5000L
        var failNextLoads = 0
        var failNextShow = false
    }

    private val reqId = "${request.adId}-${System.nanoTime()}"
    private val handler = Handler(Looper.getMainLooper())
    private val autoHide = Runnable { listener.onClosed() }

    var isReady = false
        private set

    fun loadAdOnly() {
        if (failNextLoads > 0) {
            failNextLoads--
            listener.onLoadError(SxwlError(1, "no ad for slot ${request.adId}"), reqId)
            return
        }
        isReady = true
        listener.onLoadSuccess(reqId)
    }

    fun showAd(container: ViewGroup) {
        isReady = false
        if (failNextShow) {
            failNextShow = false
            listener.onShowError(SxwlError(2, "ad could not be shown"), reqId)
            return
        }
        val ad = LinearLayout(activity)
        ad.orientation = LinearLayout.VERTICAL
        ad.setBackgroundColor(Color.WHITE)
        ad.setOnClickListener { listener.onClicked() }
        for (text in listOf(request.title, request.desc)) {
            ad.addView(TextView(activity).also { it.text = text; it.setTextColor(Color.BLACK) })
        }
        ad.addView(Button(activity).also {
            it.text = "Skip"
            it.setOnClickListener { destroy(); listener.onClosed() }
        })
        container.addView(ad)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (!request.autoHideDisabled) handler.postDelayed(autoHide, AUTO_HIDE_MS)
        listener.onShow()
    }

    fun destroy() {
        isReady = false
        handler.removeCallbacks(autoHide)
    }
}
