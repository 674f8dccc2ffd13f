/*
 * Stand-in for the Baidu Mobads SDK (an ad service that can't be had here): only what the app calls.
 */
package com.baidu.mobads

import android.content.Context

class AdView {
    companion object {
        /**
         * The app id of the last setAppSid; BaiduNative logs it with each request.
         */
        var appSid: String? = null
            private set

        fun setAppSid(context: Context, appSid: String) {
            this.appSid = appSid
        }
    }
}
