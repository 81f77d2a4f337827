/*
 * One eagerly created shared instance with an isShowing flag that callers set and clear
 * themselves.
 */
package tool.seagull.appopen.ads

/**
 * 插屏广告管理器：只记录是否正在展示。
 */
class InterstitialAdManager {

    companion object {
        private val instance = InterstitialAdManager()

        fun getInstance(): InterstitialAdManager = instance
    }

    var isShowing: Boolean = false
}
