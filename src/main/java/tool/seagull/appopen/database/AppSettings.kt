/*
 * An immutable ad configuration plus a process-wide current one; setConfig is the only way to
 * change settings, and readers get the new one on their next getConfig.
 */
package tool.seagull.appopen.database

/**
 * 应用配置：开屏广告位 id、广告加载最大重试次数与广告开关。
 */
class AppSettings(
    private val appOpenAdId: String = "app_open_default",
    private val maxAdLoadRetryCount: Int = 3,
    private val adEnabled: Boolean = true
) {

    companion object {
        /**
         * Volatile, so a config set on one thread is visible to readers on other threads.
         */
        @Volatile
        private var config = AppSettings()

        fun getConfig(): AppSettings = config

        fun setConfig(settings: AppSettings) {
            config = settings
        }
    }

    fun getAppOpenAdId(): String = appOpenAdId

    fun getMaxAdLoadRetryCount(): Int = maxAdLoadRetryCount

    fun isAdEnabled(): Boolean = adEnabled
}
