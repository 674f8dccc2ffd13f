/*
 * Posts tasks through one Handler bound to the main looper, so they run on the main thread
 * whichever thread calls postTaskDelay.
 */
package com.jalnoren.utils

import android.os.Handler
import android.os.Looper

object UIUtil {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 在主线程延时执行任务
     */
    fun postTaskDelay(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }
}
