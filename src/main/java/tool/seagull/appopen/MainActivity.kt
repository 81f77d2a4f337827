/*
 * Calls the app-open ad manager's shared instance in a fixed order: preload once in onCreate, then
 * show on every onResume, including the first.
 */
package tool.seagull.appopen

import android.app.Activity
import android.os.Bundle
import tool.seagull.appopen.ads.AppOpenAdManager

/**
 * 启动页：创建时预加载开屏广告，每次回到前台时展示。
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppOpenAdManager.getInstance().preload(this)
    }

    override fun onResume() {
        super.onResume()
        AppOpenAdManager.getInstance().show(this)
    }
}
