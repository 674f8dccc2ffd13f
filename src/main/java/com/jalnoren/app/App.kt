/*
 * Holds process-wide state that onCreate fills once: the App singleton, the CHANNEL meta-data, the
 * screen size with the short side as width, and whether external storage is mounted. Other code
 * reads all of it through the companion object. get() and getPhoneConf() return lateinit fields,
 * so they work only after onCreate has run.
 */
package com.jalnoren.app

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Environment

class App : Application() {

    /**
     * 启动页，广告 SDK 以它为宿主
     */
    var mainActivity: Activity? = null

    /**
     * 渠道号，取自 manifest 的 meta-data CHANNEL
     */
    var channel: String? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        channel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL")
        val metrics = resources.displayMetrics
        // min and max keep the width as the short side in either orientation, so a 470x320
        // landscape screen gives PhoneConf(320, 470).
        phoneConf = PhoneConf(
            minOf(metrics.widthPixels, metrics.heightPixels),
            maxOf(metrics.widthPixels, metrics.heightPixels)
        )
        writeSDCard = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * 屏幕像素尺寸，width 为短边
     */
    class PhoneConf(val width: Int, val height: Int)

    companion object {
        private lateinit var instance: App
        private lateinit var phoneConf: PhoneConf

        /**
         * 外部存储是否可写
         */
        var writeSDCard = false

        fun get(): App = instance

        fun getPhoneConf(): PhoneConf = phoneConf
    }
}
