/*
 * One eagerly created shared instance with an isShowing flag that callers set and clear.
 */
package tool.seagull.appopen.ads

/**
 * 激励视频管理器：只记录是否正在展示。
 */
class RewardAdManager {

    companion object {
        private val instance = RewardAdManager()

        fun getInstance(): RewardAdManager = instance
    }

    var isShowing: Boolean = false
}
