/*
 * Stand-in for the app's Umeng analytics client (a service that can't be had here): it logs each
 * event with all its arguments.
 */
package com.jalnoren.umeng

import android.util.Log

class UmengAnalytics private constructor() {

    fun sendEventWithMap(eventId: String, key: String, value: String, realTime: Boolean) {
        Log.i(TAG, "sendEventWithMap $eventId $key $value $realTime")
    }

    companion object {
        private const val TAG = "UmengAnalytics"
        private val instance = UmengAnalytics()

        fun get() = instance
    }
}
