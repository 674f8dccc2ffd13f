/*
 * Writes info lines under the single tag that tests filter logs by.
 */
package com.jalnoren.utils

import android.util.Log

object LogUtil {
    private const val TAG = "Jalnoren"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
