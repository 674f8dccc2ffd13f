/*
 * Shows one Baidu native feed ad as a banner and loads a new one every 30 seconds. The constructor
 * inflates the layout hidden and finds the child views. It then builds a RefreshTimer whose
 * ticking starts at once, so the first request goes out on the first tick. Each request reports
 * onRequest and passes the first returned response to bindAdView. bindAdView picks a big-image,
 * icon-with-text or text-only layout, and recordExposure reveals the banner and reports the
 * impression once content is shown.
 */
package com.jalnoren.plugin.baidumobads.banner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IBannerCallback
import com.jalnoren.plugin.baidumobads.R
import com.baidu.mobad.feeds.BaiduNative
import com.baidu.mobad.feeds.NativeErrorCode
import com.baidu.mobad.feeds.NativeResponse
import com.baidu.mobad.feeds.RequestParameters
import com.baidu.mobads.AdView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

class NativeBannerView : RelativeLayout {

    private val sourceName = "百度原生banner"
    private var appId = ""
    private var adUnitId = ""
    /**
     * View.inflate with this as root returns the root, so this is the banner itself. It is the
     * view passed to recordImpression and handleClick.
     */
    private var containerView: View? = null
    private var callback: IBannerCallback? = null
    private var refreshTimer: RefreshTimer? = null
    private var rootLayout: RelativeLayout? = null
    private var bigImage: ImageView? = null
    private var iconImage: ImageView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null

    constructor(context: Context, appId: String, adUnitId: String, iBannerCallback: IBannerCallback) : super(context) {
        val root = View.inflate(context, R.layout.plugin_baidumobads_layout_native_banner, this)
        containerView = root
        // Stays hidden until recordExposure, so an empty banner is never shown.
        root.setVisibility(View.INVISIBLE)
        this.appId = appId
        this.adUnitId = adUnitId
        this.callback = iBannerCallback
        initViews()

        // RefreshTimer's init already calls start, so ticking begins here and requestAd runs on
        // the first tick.
        refreshTimer = RefreshTimer(object : Runnable {
            override fun run() {
                requestAd()
            }
        })
    }

    /**
     * After detaching, refreshTimer is null and these calls do nothing.
     */
    fun stopRefresh() {
        refreshTimer?.stop()
    }

    fun startRefresh() {
        refreshTimer?.start()
    }

    /**
     * 绑定View
     */
    private fun initViews() {
        rootLayout = findViewById(R.id.rl_main)
        bigImage = findViewById(R.id.iv_big_image)
        iconImage = findViewById(R.id.iv_icon)
        titleView = findViewById(R.id.tv_title)
        descView = findViewById(R.id.tv_des)
    }


    /**
     * 释放资源
     */
    override fun onDetachedFromWindow() {
        // Clearing the task and the reference means a reattached view gets no further refreshes.
        refreshTimer?.release()
        refreshTimer = null
        super.onDetachedFromWindow()
    }

    // ===========================请求===========================

    /**
     * Ticks once per second and runs the task every [intervalTicks] ticks, starting immediately.
     */
    class RefreshTimer(runnable: Runnable) : Handler() {
        /**
         * Every tick message uses this what code, so removeMessages(tickCode) cancels the whole
         * chain.
         */
        private var tickCode = 0
        private val intervalTicks = 30L
        /**
         * Starting at intervalTicks fires the task on the very first tick. After a run the count
         * is 1, ticks 2 to 30 raise it to 30, and tick 31 runs again, 30 seconds later.
         */
        private var tickCount = intervalTicks
        private var task: Runnable? = runnable

        init {
            start()
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (null != msg && msg.what == tickCode) {
                // The next tick is queued before the task runs, keeping a one-second cadence.
                sendEmptyMessageDelayed(tickCode, 1000L)
                if (tickCount >= intervalTicks) {
                    tickCount = 0
                    task?.run()
                }
                tickCount += 1L
            }
        }

        /**
         * Pending ticks are removed first, so only one tick chain runs.
         */
        fun start() {
            stop()
            // tickCount is not reset, so a resumed timer continues the count where it stopped.
            sendEmptyMessage(tickCode)
        }

        fun stop() {
            removeMessages(tickCode)
        }

        fun release() {
            stop()
            task = null
        }
    }

    /**
     * 请求广告
     */
    private fun requestAd() {
        callback?.onRequest(sourceName)
        // The app id is set again before every request.
        AdView.setAppSid(context, appId)

        // The request uses the app's main activity rather than this view's context.
        val baiduNative = BaiduNative(App.get().mainActivity, adUnitId, object : BaiduNative.BaiduNativeNetworkListener {
            override fun onNativeFail(nativeErrorCode: NativeErrorCode) {
                callback?.onError(sourceName, nativeErrorCode.toString())
            }

            override fun onNativeLoad(list: List<NativeResponse>?) {
                // An empty result ends silently, with no error callback, and the previous ad stays
                // on screen.
                if (null == list || list.isEmpty()) {
                    return
                }
                bindAdView(list[0], true)
            }
        })

        val requestParameters = RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build()

        baiduNative.makeRequest(requestParameters)
    }

    /**
     * Fallbacks call back with isBigImage false, which skips the first branch, so recursion is at
     * most one level deep.
     */
    private fun bindAdView(response: NativeResponse, isBigImage: Boolean) {
        if (!TextUtils.isEmpty(response.getImageUrl()) && isBigImage) {
            bigImage?.setVisibility(View.VISIBLE)
            iconImage?.setVisibility(View.GONE)
            titleView?.setVisibility(View.GONE)
            descView?.setVisibility(View.GONE)

            Glide.with(App.get())
                    .load(response.getImageUrl())
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, animation: GlideAnimation<in Bitmap>) {
                            showBitmap(resource, animation)
                        }

                        // A failed download falls back to the icon layout like a wrong ratio
                        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                            bindAdView(response, false)
                        }

                        // Only a 6:1 image is shown as big banner, otherwise fall back to the icon layout
                        fun showBitmap(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>) {
                            // This is integer division, so any ratio from 6 up to just under 7
                            // passes. For example, 728x120 gives 6 and is shown, while 600x120
                            // gives 5 and falls back to the icon layout.
                            if (bitmap != null && (bitmap.getWidth() / bitmap.getHeight()) == 6) {
                                bigImage?.setImageBitmap(bitmap)
                                recordExposure(response)
                            } else {
                                bindAdView(response, false)
                            }
                        }
                    })

        } else if (!TextUtils.isEmpty(response.getIconUrl())) {
            bigImage?.setVisibility(View.GONE)
            iconImage?.setVisibility(View.VISIBLE)
            titleView?.setVisibility(View.VISIBLE)
            descView?.setVisibility(View.VISIBLE)

            Glide.with(App.get())
                    .load(response.getIconUrl())
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                            showBitmap(resource, animation)
                        }

                        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                            showBitmap(null, null)
                        }

                        // A failed icon load only hides the icon. Title and description are still
                        // shown, so exposure is recorded either way.
                        fun showBitmap(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                            if (bitmap != null && iconImage != null) {
                                iconImage!!.setImageBitmap(bitmap)
                            } else {
                                iconImage!!.setVisibility(View.GONE)
                            }
                            recordExposure(response)
                        }
                    })

            // The texts are set at once, while the icon is still loading.
            titleView?.text = response.getTitle()
            descView?.text = response.getDesc()
        } else {
            // The text-only layout needs both title and description.
            if (!TextUtils.isEmpty(response.getTitle()) && !TextUtils.isEmpty(response.getDesc())) {
                bigImage?.setVisibility(View.GONE)
                iconImage?.setVisibility(View.GONE)
                titleView?.setVisibility(View.VISIBLE)
                descView?.setVisibility(View.VISIBLE)

                titleView?.text = response.getTitle()
                descView?.text = response.getDesc()
                recordExposure(response)
            } else {
                callback?.onError(sourceName, "广告素材数据为空")
                // Returning here skips exposure and leaves the click listener bound to the
                // previous ad.
                return
            }
        }

        // The listener is replaced on each bind, so a click always goes to the latest response. It
        // is also set while a big image is still loading.
        rootLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.onClick(sourceName)
                response.handleClick(containerView)
                // Ads that are not app downloads are reported as leaving the app.
                if (!response.isDownloadApp()) {
                    callback?.onLeaveApp(sourceName)
                }
            }
        })
    }

    private fun recordExposure(response: NativeResponse) {
        // The first exposure reveals the banner. Later calls keep it visible.
        containerView?.visibility = View.VISIBLE
        response.recordImpression(containerView)
        callback?.onExposure(sourceName)
    }

}
