/*
 * Stand-in for the app's Aiolos analytics client (a service that can't be had here): it logs each
 * event with all its arguments.
 */
package com.jalnoren.analytics

import android.util.Log

class AiolosAnalytics private constructor() {

    fun viewActivating(pageName: String) {
        Log.i(TAG, "viewActivating $pageName")
    }

    companion object {
        private const val TAG = "AiolosAnalytics"
        private val instance = AiolosAnalytics()

        fun get() = instance
    }
}
