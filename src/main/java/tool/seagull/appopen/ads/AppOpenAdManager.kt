/*
 * Manages a single app-open splash ad through a lazily created shared instance. preload checks
 * that ads are enabled, that an ad id is configured and that the activity is alive, then doLoad
 * builds an SxwlSplash request and loads it, retrying after each error until maxRetryCount is
 * reached. The SDK callbacks post their state changes to the main looper. show checks the
 * cooldown, the other full-screen managers and readiness, then attaches a full-screen FrameLayout
 * to the activity and shows the ad in it. Closing the ad or a show error tears the ad down,
 * notifies AdUtils and preloads again.
 */
package tool.seagull.appopen.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tpshop.znwgywy.sgapp.R
import com.sxwl.ads.SxwlSplash
import com.sxwl.ads.bean.SxwlError
import com.sxwl.ads.listener.SxwlSdkSplashListener
import com.sxwl.ads.req.SxwlSplashRequest
import com.zj.adlib.AdEventReporter
import tool.seagull.appopen.database.AppSettings
import java.lang.ref.WeakReference
import java.util.Date

/**
 * 开屏广告管理器。
 *
 * 功能：
 * 1. 预加载开屏广告（带重试，最多 maxRetryCount 次）
 * 2. 冷却时间管理（广告关闭后 10 秒内不再展示）
 *
 * 使用方式：
 * - 通过 [AppOpenAdManager.getInstance] 获取单例
 * - 预加载使用 [preload]，展示使用 [show]
 */
class AppOpenAdManager {

    companion object {
        @Volatile
        private var instance: AppOpenAdManager? = null

        /**
         * Double-checked locking: the unlocked read is the fast path, and the second check inside
         * synchronized stops two threads from each creating an instance.
         */
        fun getInstance(): AppOpenAdManager {
            return instance ?: synchronized(this) {
                instance ?: AppOpenAdManager().also { instance = it }
            }
        }
    }

    // ==================== 状态 ====================

    private val logTag = "ad"

    private var splashAd: SxwlSplash? = null

    /**
     * Moves IDLE, then LOADING, then LOADED or FAILED; only LOADING (or a ready ad) blocks
     * preload, so a FAILED or IDLE manager can start a new load.
     */
    private var state: AdUtils.AdLoadState = AdUtils.AdLoadState.IDLE

    private var isShowing: Boolean = false

    /**
     * Read once when the instance is built, so later config changes do not apply. With 3, a load
     * runs at counts 0, 1 and 2, and the third error sets FAILED. With 0, doLoad fails at once.
     */
    private val maxRetryCount: Int = AppSettings.getConfig().getMaxAdLoadRetryCount()
    private var loadRetryCount = 0

    private var loadTime: Long = 0L
    private var lastDismissTime: Long = 0L
    private var lastShowTime: Long = 0L

    // 当前展示使用的 adContainer（用 WeakReference 防 Activity 泄漏）
    private var adContainer: WeakReference<FrameLayout>? = null

    // 配置
    private val retryDelayMs: Long = 5000L
    private val cooldownMs: Long = 10000L

    // ==================== 状态查询 ====================

    val isReady: Boolean
        get() = splashAd?.isReady ?: false

    val isFailed: Boolean
        get() = state == AdUtils.AdLoadState.FAILED

    /**
     * Starts false because lastDismissTime is 0. With a close at 1,000,000 ms, a check at
     * 1,005,000 gives 5,000 < 10,000, so show() returns early.
     */
    val isWithinCooldown: Boolean
        get() = System.currentTimeMillis() - lastDismissTime < cooldownMs

    // ==================== 预加载 ====================

    fun preload(activity: Activity) {
        // Returns without touching state, so a later call can still load once ads are enabled.
        if (!AdUtils.isAdEnabled()) {

            return
        }

        // 幂等：正在加载或已缓存，不重复请求
        if (state == AdUtils.AdLoadState.LOADING || isReady) {

            return
        }

        val adId = AppSettings.getConfig().getAppOpenAdId()

        // An empty id marks FAILED without a request; the next preload checks again.
        if (adId.isEmpty()) {

            state = AdUtils.AdLoadState.FAILED
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {

            state = AdUtils.AdLoadState.FAILED
            return
        }

        // LOADING is set before the request, so repeated preload calls during loading or retry
        // delays return early.
        state = AdUtils.AdLoadState.LOADING
        loadRetryCount = 0

        doLoad(adId, activity)
    }

    private fun doLoad(adId: String, activity: Activity) {
        // Also guards the delayed retries, whose count may have reached the limit.
        if (loadRetryCount >= maxRetryCount) {
            state = AdUtils.AdLoadState.FAILED

            return
        }
        // The retry runs 5 s later with the captured activity, which may have finished by then.
        if (activity.isFinishing || activity.isDestroyed) {
            state = AdUtils.AdLoadState.FAILED

            return
        }


        // 销毁旧的 SxwlSplash 实例（避免资源泄漏）
        splashAd?.destroy()
        // Only one SDK instance is kept; the old one is destroyed before it is replaced.
        splashAd = null

        val request = SxwlSplashRequest(adId, "", null)
        request.setAppTitle(activity.getString(R.string.app_name))
        request.setAppDesc(activity.getString(R.string.app_desc))
        request.setDisableAutoHideAd(false)

        // Each state-changing callback is posted to the main looper, so it runs on the main thread
        // like show().
        val splash = SxwlSplash(activity, request, object : SxwlSdkSplashListener {
            override fun onLoadSuccess(reqId: String) {
                Handler(Looper.getMainLooper()).post {
                    state = AdUtils.AdLoadState.LOADED
                    loadTime = Date().time
                    loadRetryCount = 0

                }
            }

            override fun onLoadError(error: SxwlError?, reqId: String?) {
                Handler(Looper.getMainLooper()).post {

                    // State stays LOADING while the retry waits retryDelayMs.
                    loadRetryCount++
                    if (loadRetryCount < maxRetryCount) {

                        Handler(Looper.getMainLooper()).postDelayed({
                            doLoad(adId, activity)
                        }, retryDelayMs)
                    } else {
                        state = AdUtils.AdLoadState.FAILED
                    }
                }
            }

            override fun onShow() {
                AdEventReporter.reportShow(AdUtils.AdType.APP_OPEN_AD)
            }

            override fun onClicked() {
                AdUtils.recordClick(AdUtils.AdType.APP_OPEN_AD)

                AdEventReporter.reportClick(AdUtils.AdType.APP_OPEN_AD)
            }

            override fun onShowError(error: SxwlError?, reqId: String?) {
                Handler(Looper.getMainLooper()).post {
                    // The ad may show in another activity than its loader.
                    val shown = adContainer?.get()?.context as? Activity ?: activity
                    removeAdContainer()
                    splashAd?.destroy()
                    splashAd = null
                    isShowing = false
                    state = AdUtils.AdLoadState.FAILED

                    // Only a live activity is notified, but preload still runs; it sets FAILED if
                    // the activity is finishing.
                    if (!shown.isFinishing && !shown.isDestroyed) {
                        AdUtils.onFullScreenAdDismissed(shown)
                    }

                    // State is FAILED here, so preload starts a fresh load with the count reset to
                    // 0.
                    preload(shown)
                }
            }

            override fun onClosed() {
                Handler(Looper.getMainLooper()).post {
                    // Recorded before cleanup so isWithinCooldown blocks show() for cooldownMs
                    // (10 s) after a close; on a show error the time is not recorded, so no
                    // cooldown applies.
                    lastDismissTime = System.currentTimeMillis()
                    // Uses the activity that hosts the container, falling back to the loading
                    // activity if the container is gone.
                    val shown = adContainer?.get()?.context as? Activity ?: activity

                    removeAdContainer()
                    splashAd?.destroy()
                    splashAd = null
                    isShowing = false
                    // IDLE rather than FAILED, since the ad completed normally.
                    state = AdUtils.AdLoadState.IDLE

                    if (!shown.isFinishing && !shown.isDestroyed) {
                        AdUtils.onFullScreenAdDismissed(shown)
                    }

                    // 预加载下一个
                    preload(shown)
                }
            }
        })

        splashAd = splash
        // Loads without showing; the ad appears only when show() passes a container to showAd.
        splash.loadAdOnly()

    }

    // ==================== 展示 ====================

    fun show(activity: Activity) {
        // The checks run in this order: cooldown, interstitial, reward, own showing flag,
        // readiness.
        if (isWithinCooldown) {


            return
        }

        // 互斥：插屏展示中不展示 App Open
        if (InterstitialAdManager.getInstance().isShowing) {


            return
        }

        // 互斥：激励视频展示中不展示 App Open
        if (RewardAdManager.getInstance().isShowing) {


            return
        }

        if (isShowing) {


            return
        }

        // If a load is already running, preload returns at once and this call shows nothing.
        if (!isReady) {


            preload(activity)  // 尝试预加载
            return
        }


        // Set before the container is attached, so a second show() during attach returns early.
        isShowing = true

        // 创建 FrameLayout 并添加到 Activity 的 content root 上
        val container = FrameLayout(activity)
        // The container fills the activity's content root, so it covers the app's own views.
        val contentView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        contentView.addView(container, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // The callbacks read the hosting activity from this container's context.
        adContainer = WeakReference(container)
        splashAd?.showAd(container)

        lastShowTime = System.currentTimeMillis()
    }

    // ==================== 工具 ====================

    private fun removeAdContainer() {
        try {
            val container = adContainer?.get()
            if (container != null) {
                container.removeAllViews()
                (container.parent as? ViewGroup)?.removeView(container)
                // If the container was already collected, get() is null and the reference object
                // is left in place.
                adContainer = null
            }
        } catch (e: Exception) {

        }
    }
}
