/*
 * Lists the events a banner reports to its host; onError also carries an error text, and
 * MainActivity only logs each event.
 */
package com.jalnoren.interfaces

/**
 * banner 广告的回调，source 为广告来源名
 */
interface IBannerCallback {
    fun onRequest(source: String)

    fun onError(source: String, error: String)

    fun onClick(source: String)

    fun onLeaveApp(source: String)

    fun onExposure(source: String)
}
