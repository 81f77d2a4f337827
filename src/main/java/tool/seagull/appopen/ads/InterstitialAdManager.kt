package tool.seagull.appopen.ads

/**
 * 插屏广告管理器：应用没有插屏广告可加载，只记录是否正在展示。
 */
class InterstitialAdManager {

    companion object {
        private val instance = InterstitialAdManager()

        fun getInstance(): InterstitialAdManager = instance
    }

    var isShowing: Boolean = false
}
