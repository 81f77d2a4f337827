/*
 * Holds the ad helpers the managers share: load-state and ad-type enums, a global switch read from
 * the current AppSettings, an in-memory click counter, and window cleanup after full-screen ads.
 */
package tool.seagull.appopen.ads

import android.app.Activity
import android.view.WindowManager
import tool.seagull.appopen.database.AppSettings

/**
 * 广告工具：加载状态、广告类型、广告开关与点击统计。
 */
object AdUtils {

    enum class AdLoadState { IDLE, LOADING, LOADED, FAILED }

    enum class AdType { APP_OPEN_AD }

    private val clickCounts = mutableMapOf<AdType, Int>()

    /**
     * Reads the config on each call, so a config set through setConfig applies from the next
     * check.
     */
    fun isAdEnabled(): Boolean = AppSettings.getConfig().isAdEnabled()

    fun recordClick(type: AdType) {
        clickCounts[type] = getClickCount(type) + 1
    }

    fun getClickCount(type: AdType): Int = clickCounts[type] ?: 0

    // 全屏广告关闭后恢复 Activity 的普通窗口（清除广告设置的全屏标志）
    fun onFullScreenAdDismissed(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
