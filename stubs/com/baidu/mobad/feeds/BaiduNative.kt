/*
 * Stand-in for the Baidu Mobads SDK (an ad service that can't be had here): only what the app calls.
 * It serves the ads of a local JSON file whose path the system property "baidu.mobads.file" names:
 * [{"title": "", "desc": "", "imageUrl": "", "iconUrl": "", "isDownloadApp": false}, ...]
 */
package com.baidu.mobad.feeds

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.baidu.mobads.AdView
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class BaiduNative(context: Context?, private val adPlaceId: String, private val listener: BaiduNativeNetworkListener) {

    interface BaiduNativeNetworkListener {
        fun onNativeFail(nativeErrorCode: NativeErrorCode)

        fun onNativeLoad(list: List<NativeResponse>?)
    }

    /**
     * Answers on the main looper: onNativeLoad with the file's ads in file order, or onNativeFail
     * when the file is missing or unreadable.
     */
    fun makeRequest(requestParameters: RequestParameters) {
        val handler = Handler(Looper.getMainLooper())
        val ads: List<NativeResponse>
        try {
            val array = JSONArray(File(System.getProperty(AD_FILE_PROPERTY, "")).readText())
            ads = (0 until array.length()).map { Ad(array.getJSONObject(it)) }
        } catch (e: Exception) {
            Log.w(TAG, "request failed, ad unit $adPlaceId: $e")
            handler.post { listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED) }
            return
        }
        Log.i(TAG, "served ${ads.size} ads, app id ${AdView.appSid}, ad unit $adPlaceId")
        handler.post { listener.onNativeLoad(ads) }
    }

    private class Ad(json: JSONObject) : NativeResponse {
        private val title = json.optString("title")
        private val desc = json.optString("desc")
        private val imageUrl = json.optString("imageUrl")
        private val iconUrl = json.optString("iconUrl")
        private val downloadApp = json.optBoolean("isDownloadApp")

        override fun getTitle() = title

        override fun getDesc() = desc

        override fun getImageUrl() = imageUrl

        override fun getIconUrl() = iconUrl

        override fun isDownloadApp() = downloadApp

        override fun recordImpression(view: View?) {
            Log.i(TAG, "recordImpression $title")
        }

        override fun handleClick(view: View?) {
            Log.i(TAG, "handleClick $title")
        }
    }

    companion object {
        const val AD_FILE_PROPERTY = "baidu.mobads.file"
        private const val TAG = "BaiduMobads"
    }
}
