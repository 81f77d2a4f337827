/*
 * Runs the app-open ad flow under Robolectric: MainActivity or a bare Activity calls
 * AppOpenAdManager, which drives the SxwlSplash test stub, and the stub's static failNextLoads and
 * failNextShow switches script the failures. All of this state is static, so each test begins with
 * reset, which drops the manager singleton by reflection and restores the default settings and the
 * other managers' flags. Delays such as load retries and the ad's auto-hide run only when idle
 * advances the main looper's clock.
 */
package tool.seagull.appopen

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.sxwl.ads.SxwlSplash
import com.tpshop.znwgywy.sgapp.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tool.seagull.appopen.ads.AdUtils
import tool.seagull.appopen.ads.AdUtils.AdType.APP_OPEN_AD
import tool.seagull.appopen.ads.AppOpenAdManager
import tool.seagull.appopen.ads.InterstitialAdManager
import tool.seagull.appopen.ads.RewardAdManager
import tool.seagull.appopen.database.AppSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {

    private val manager get() = AppOpenAdManager.getInstance()

    @Before
    fun reset() {
        // Nulls the private static instance field so that no readiness, cooldown or pending retry
        // from a previous test reaches the next one.
        AppOpenAdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppSettings.setConfig(AppSettings())
        SxwlSplash.failNextLoads = 0
        SxwlSplash.failNextShow = false
        InterstitialAdManager.getInstance().isShowing = false
        RewardAdManager.getInstance().isShowing = false
    }

    /**
     * setupActivity runs create, start and resume, so the ad is preloaded and then shown; idle()
     * then runs the work that is due now without moving the clock.
     */
    private fun launch(): Activity = Robolectric.setupActivity(MainActivity::class.java).also { idle() }

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)

    /**
     * Expects the manager to add a FrameLayout as the content view's first child with the stub's
     * ad layout inside it; that layout's children are the title, the description and then the Skip
     * button, in the stub's add order.
     */
    private fun adView(activity: Activity) = (content(activity).getChildAt(0) as FrameLayout).getChildAt(0) as ViewGroup

    private fun isFullScreen(activity: Activity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

    /**
     * The stub reporter logs "show APP_OPEN_AD" or "click APP_OPEN_AD" under this tag, and these
     * are the lines counted.
     */
    private fun reports(event: String) = ShadowLog.getLogsForTag("AdEventReporter").count { it.msg == "$event APP_OPEN_AD" }

    @Test
    fun launchShowsPreloadedAdOverContent() {
        val activity = launch()
        val ad = adView(activity)
        assertEquals(activity.getString(R.string.app_name), (ad.getChildAt(0) as TextView).text)
        assertEquals(activity.getString(R.string.app_desc), (ad.getChildAt(1) as TextView).text)
        assertTrue(isFullScreen(activity))
        assertEquals(1, reports("show"))
    }

    @Test
    fun preloadGuards() {
        AppSettings.setConfig(AppSettings(adEnabled = false))
        val activity = launch()
        assertEquals("ads off: no ad", 0, content(activity).childCount)
        assertFalse(manager.isReady || manager.isFailed)

        AppSettings.setConfig(AppSettings(appOpenAdId = ""))
        manager.preload(activity)
        // An empty ad id makes preload report a failure immediately.
        assertTrue(manager.isFailed)

        AppSettings.setConfig(AppSettings())
        SxwlSplash.failNextLoads = 1
        // The first load fails and a retry is pending; if the second preload sent a request, it
        // would succeed (failNextLoads is now 0) and isReady would be true.
        manager.preload(activity)
        manager.preload(activity)
        assertFalse("no second request while loading", manager.isReady)
        idle(5)
        // If the ad were reloaded while ready, this failure would consume the load and isReady
        // would no longer hold.
        SxwlSplash.failNextLoads = 1
        manager.preload(activity)
        assertTrue("no second request while ready", manager.isReady)

        activity.finish()
        reset()
        // After finish, preload fails at once instead of requesting an ad.
        manager.preload(activity)
        assertTrue(manager.isFailed)
    }

    @Test
    fun failedLoadRetriesEveryFiveSecondsUpToMaxAttempts() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        // With four failures queued and a maximum of 3: attempts at 0 s, 5 s and 10 s all fail, so
        // the state turns failed at exactly 10 s and one failure is left.
        SxwlSplash.failNextLoads = 4
        manager.preload(activity)
        idle(9)
        assertFalse(manager.isFailed)
        idle(1)
        assertTrue(manager.isFailed)
        assertEquals(1, SxwlSplash.failNextLoads)

        SxwlSplash.failNextLoads = 2
        // A preload after a failure starts over: it fails at 0 s and 5 s and succeeds at 10 s.
        manager.preload(activity)
        idle(10)
        assertTrue(manager.isReady)
    }

    @Test
    fun showRules() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        manager.show(activity)
        idle()
        // With no ad ready, show starts a preload instead, and the idle lets that load finish.
        assertEquals("no ad ready: preload instead", 0, content(activity).childCount)
        assertTrue(manager.isReady)

        InterstitialAdManager.getInstance().isShowing = true
        manager.show(activity)
        InterstitialAdManager.getInstance().isShowing = false
        RewardAdManager.getInstance().isShowing = true
        manager.show(activity)
        RewardAdManager.getInstance().isShowing = false
        assertEquals(0, content(activity).childCount)

        // The first show displays the ready ad; the preload and show that follow must not add a
        // second ad container.
        manager.show(activity)
        manager.preload(activity)
        idle()
        manager.show(activity)
        assertEquals("one ad at a time", 1, content(activity).childCount)
    }

    @Test
    fun skipClosesAdStartsCooldownAndPreloadsNext() {
        val first = Robolectric.setupActivity(Activity::class.java)
        // The ad is loaded with one activity and shown in another, so a loaded ad is not tied to
        // the activity that loaded it.
        manager.preload(first)
        first.finish()
        val activity = launch()
        // Child 2 is the Skip button; after idling, the ad is gone, the full-screen flag is
        // cleared, a cooldown is running and the next ad is already loaded.
        adView(activity).getChildAt(2).performClick()
        idle()
        assertEquals(0, content(activity).childCount)
        assertTrue(manager.isWithinCooldown)
        assertFalse(isFullScreen(activity))
        assertTrue(manager.isReady)
        manager.show(activity)
        assertEquals("no ad within the cooldown", 0, content(activity).childCount)
    }

    @Test
    fun countdownClosesAd() {
        val activity = launch()
        // AUTO_HIDE_MS is 5000, so idling 5 s triggers the stub's auto-close, which is handled the
        // same way as a skip.
        idle(SxwlSplash.AUTO_HIDE_MS / 1000)
        assertEquals(0, content(activity).childCount)
        assertTrue(manager.isWithinCooldown)
    }

    @Test
    fun showErrorRemovesAdAndPreloadsAgain() {
        SxwlSplash.failNextShow = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        // Checked before idling: the container is in place when resume returns, and it is removed
        // only after the posted main-looper work runs.
        assertEquals(1, content(activity).childCount)
        idle()
        assertEquals(0, content(activity).childCount)
        // A failed show starts no cooldown and loads a new ad.
        assertFalse(manager.isWithinCooldown)
        assertTrue(manager.isReady)
    }

    @Test
    fun clickIsCountedAndReported() {
        val activity = launch()
        val clicks = AdUtils.getClickCount(APP_OPEN_AD)
        // The click on the ad layout goes through the stub's onClicked, which both increments the
        // counter and logs one report.
        adView(activity).performClick()
        assertEquals(clicks + 1, AdUtils.getClickCount(APP_OPEN_AD))
        assertEquals(1, reports("click"))
    }
}
