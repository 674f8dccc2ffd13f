/*
 * Stand-in for the Baidu Mobads SDK (an ad service that can't be had here): only what the app calls.
 */
package com.baidu.mobad.feeds

enum class NativeErrorCode {
    LOAD_AD_FAILED
}
