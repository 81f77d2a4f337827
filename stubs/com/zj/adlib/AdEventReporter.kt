// Stand-in for the ad event reporter, not the real library: writes each event to the Android log.
package com.zj.adlib

import android.util.Log

object AdEventReporter {
    fun reportShow(type: Any) {
        Log.i("AdEventReporter", "show $type")
    }

    fun reportClick(type: Any) {
        Log.i("AdEventReporter", "click $type")
    }
}
