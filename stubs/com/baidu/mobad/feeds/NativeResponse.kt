/*
 * Stand-in for the Baidu Mobads SDK (an ad service that can't be had here): only what the app calls.
 */
package com.baidu.mobad.feeds

import android.view.View

interface NativeResponse {
    fun getTitle(): String

    fun getDesc(): String

    fun getImageUrl(): String

    fun getIconUrl(): String

    fun isDownloadApp(): Boolean

    fun recordImpression(view: View?)

    fun handleClick(view: View?)
}
