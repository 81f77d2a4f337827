/*
 * Launches MainActivity and prints the text of every TextView in its window, walking depth-first
 * from the decor view; buttons print in brackets.
 */
package tool.seagull.appopen

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start: Robolectric, its host here, launches MainActivity; this prints its screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Runs the posted work so that the ad shown on resume is in the view tree before printing.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.simpleName} shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // Button is tested first because it extends TextView; in the other order its label would
        // print without brackets.
        if (view is Button) println("[${view.text}]") else if (view is TextView) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
