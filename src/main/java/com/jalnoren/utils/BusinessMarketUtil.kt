/*
 * Sends a view intent that opens an app market's detail page for the given package id.
 */
package com.jalnoren.utils

import android.content.Intent
import android.net.Uri
import com.jalnoren.app.App

object BusinessMarketUtil {
    /**
     * 打开应用市场的下载页
     */
    fun openDownloadMarket(appKey: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appKey"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        App.get().startActivity(intent)
    }
}
