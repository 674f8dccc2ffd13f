/*
 * Shows a prompt page that asks the user to install the app named in the launching intent's
 * extras, then opens a download market for it and closes. initData reads the extras, sends an
 * opening analytics event, schedules a short tip sound and looks up the view references. initView
 * and initListener dereference those views, so initData must run before them. applyOrientation
 * builds the layout: it loads asset bitmaps for the channel and orientation, sets the shared scale
 * field from a design width, and runs a channel-specific routine that sizes views in design units
 * through setViewLayout. The sound player is released on pause and on destroy.
 */
package com.jalnoren.plugin.markettip.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.base.BaseActivity
import com.jalnoren.plugin.markettip.R
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.BitmapUtil
import com.jalnoren.utils.BusinessMarketUtil
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.SDCardUtil
import com.jalnoren.utils.UIUtil
import org.json.JSONException

class MarketTipActivity : BaseActivity(), View.OnClickListener {

    private var tag = "PluginMarketTip"

    /**
     * 当前应用包名
     */
    private var appKey: String = ""

    /**
     * 当前应用名称
     */
    private var appName: String = ""

    /**
     * 从哪里跳转到的字段
     */
    private var adPlace: String = "0"

    /**
     * These view references are set only in initData and are used with !! by initView,
     * initListener and every layout routine.
     */
    private var bgView: ImageView? = null
    private var iconView: ImageView? = null
    private var appNameView: TextView? = null
    private var bottomFrame: RelativeLayout? = null
    private var installButton: ImageView? = null
    private var bottomMaskView: ImageView? = null
    private var tipAnimationView: ImageView? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Created lazily by findCachedView and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Ratio of real screen width to design width, set by applyOrientation; every setViewLayout and
     * setTextSizeScaled call multiplies its design units by it, so it must be set before they run.
     * For example, a 720 px portrait width gives 720 / 1080 ≈ 0.667.
     */
    private var scale: Float = 0f
    /**
     * Last orientation laid out; only A023 channels update it, so other channels always lay out as
     * portrait.
     */
    private var orientation: Int = Configuration.ORIENTATION_PORTRAIT

    override fun setScreenRotation() {
        super.setScreenRotation()
        // Only A023 channels may rotate; the rest are held to portrait, which is why
        // onConfigurationChanged relayouts only for A023.
        requestedOrientation =
            if (isA023Channel()) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Skipping an unchanged orientation avoids reloading three asset bitmaps and rebuilding
        // every layout param.
        if (isA023Channel() && newConfig != null && orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            applyOrientation(newConfig.orientation)
        }
    }

    override fun initContentView(): View {
        return View.inflate(this, R.layout.markettip_activity, null)
    }

    @Throws(JSONException::class)
    override fun initData() {
        super.initData()

        val bundle = intent.extras
        // All three extras are required: a missing bundle or key throws a NullPointerException at
        // the !!.
        appKey = bundle!!.getString("app_key")!!
        appName = bundle.getString("app_name")!!
        adPlace = bundle.getString("ad_place")!!

        // Records the page opening with labels from getChannelName and getAdPlaceLabel; an
        // unmapped channel or place gives an empty label.
        UmengAnalytics.get().sendEventWithMap(
            "4E0CF68EB3F07A3FDE03F8AEB49945C1",
            getChannelName(),
            getAdPlaceLabel(adPlace),
            true
        )

        // The tip sound starts 500 ms after setup, unless the page is closing or destroyed by
        // then. If MediaPlayer.create fails it returns null, and playback is then skipped.
        UIUtil.postTaskDelay(object : Runnable {
            override fun run() {
                if (isFinishing || isDestroyed) {
                    return
                }
                mediaPlayer =
                    MediaPlayer.create(this@MarketTipActivity, R.raw.markettip_tip)
                if (mediaPlayer != null) {
                    mediaPlayer!!.start()
                }
            }
        }, 500)

        bgView = findView(R.id.iv_bg) as ImageView?
        iconView = findView(R.id.iv_icon) as ImageView?
        appNameView = findView(R.id.tv_app_name) as TextView?
        bottomFrame = findView(R.id.rl_bottom_frame) as RelativeLayout?
        installButton = findView(R.id.iv_install) as ImageView?
        bottomMaskView = findView(R.id.iv_bottom_view_mask) as ImageView?
        tipAnimationView = findView(R.id.iv_toot_tip_animation) as ImageView?
    }

    override fun initView() {
        super.initView()

        val bitmap = loadIconBitmap()
        if (bitmap != null) {
            iconView!!.setImageBitmap(bitmap)
        }

        appNameView!!.text = appName

        val btnScaleAnim =
            AnimationUtils.loadAnimation(this, R.anim.markettip_btn_scale_anim)
        // The tip view's drawable must be an AnimationDrawable, or the cast below throws.
        installButton!!.startAnimation(btnScaleAnim)
        (tipAnimationView!!.drawable as AnimationDrawable).start()

        // A023 follows the sensor, so its first layout takes the orientation the page opens in.
        // Other channels are locked to portrait and keep the stored portrait.
        if (isA023Channel()) {
            orientation = resources.configuration.orientation
        }
        applyOrientation(orientation)
    }

    override fun initListener() {
        super.initListener()

        installButton!!.setOnClickListener(this)
    }

    // -------------------------------------------------------------------------
    // 事件
    // -------------------------------------------------------------------------

    override fun onClick(v: View?) {
        when {
            // Only the install button reacts; clicks from any other view fall through.
            v == installButton -> installApp()
        }
    }

    // -------------------------------------------------------------------------
    // 生命周期
    // -------------------------------------------------------------------------

    override fun onResume() {
        super.onResume()
        // Sends a page-view event on every resume, including returns from other pages.
        AiolosAnalytics.get().viewActivating("安装引导页面")
    }

    override fun onPause() {
        super.onPause()
        // Stops the tip sound as soon as the page leaves the foreground.
        releasePlayer()
    }

    /**
     * A player created after onPause, when the page was left within 500 ms, is released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    // -------------------------------------------------------------------------
    // 方法
    // -------------------------------------------------------------------------

    /**
     * 根据横竖屏分别设置布局（设计稿宽度：竖屏1080，横屏1920）
     */
    private fun applyOrientation(orientation: Int) {
        val vertical = isVertical(orientation)
        // Immersive mode is applied only in portrait; landscape keeps the system bars.
        if (vertical) {
            setImmersiveMode()
        }

        val bgBitmap = loadBackgroundBitmap(orientation)
        bgView!!.setImageBitmap(bgBitmap)
        installButton!!.setImageBitmap(loadInstallButtonBitmap(orientation))
        bottomMaskView!!.setImageBitmap(loadBottomMaskBitmap(orientation))

        // In landscape the stored width and height swap roles, so screenWidth is always the
        // current horizontal extent.
        val screenWidth =
            if (vertical) App.getPhoneConf().width else App.getPhoneConf().height
        val screenHeight =
            if (vertical) App.getPhoneConf().height else App.getPhoneConf().width
        val sampleWidth = if (vertical) 1080f else 1920f
        // Portrait uses a 1080 design width and landscape 1920; a 1920 px wide landscape screen
        // gives scale 1.0.
        scale = screenWidth * 1f / sampleWidth
        // Background height when scaled to the screen width with its aspect kept; a 1080x2400
        // bitmap on a 720 px screen gives 720 / 1080 × 2400 = 1600.
        val bgHeight = screenWidth * 1f / bgBitmap.width * bgBitmap.height
        // With a 1440 px screen and a 1600 px background the margin is -160, letting the image run
        // past the bottom edge; a shorter image clamps the margin to 0.
        var bottomMargin = screenHeight - bgHeight
        if (bottomMargin > 0) {
            bottomMargin = 0f
        }

        // The pixel values are divided by scale because setViewLayout multiplies them back; width
        // 0 keeps the view's current width.
        setViewLayout(bgView, 0f, bgHeight / scale, 0f, 0f, 0f, bottomMargin / scale)
        // Any other channel gets only the background layout above.
        when (App.get().channel) {
            "A002" -> layoutChannelA002()
            "A004" -> layoutChannelA004()
            "A016" -> layoutChannelA016()
            "A017" -> layoutChannelA017()
            "A022" -> layoutChannelA022()
            "A023", "A023_SDK" -> if (vertical) layoutChannelA023Vertical() else layoutChannelA023Transverse()
            else -> {
            }
        }
    }

    private fun setViewSize(view: View?, width: Float, height: Float) {
        // Margins are reset to zero here, not kept.
        setViewSizeAndMargin(view, width, height, 0f, 0f)
    }

    /**
     * Right and bottom margins are always reset to zero.
     */
    private fun setViewSizeAndMargin(
        view: View?,
        width: Float,
        height: Float,
        leftMargin: Float,
        topMargin: Float
    ) {
        setViewLayout(view, width, height, leftMargin, topMargin, 0f, 0f)
    }

    private fun setViewLayout(
        view: View?,
        width: Float,
        height: Float,
        leftMargin: Float,
        topMargin: Float,
        rightMargin: Float,
        bottomMargin: Float
    ) {
        // Width or height 0 means keep the current value; all four margins are always replaced.
        // Each value is multiplied by scale and truncated, so 192 at scale 0.667 becomes 128 px.
        var layoutParams: RelativeLayout.LayoutParams? =
            view?.layoutParams as RelativeLayout.LayoutParams
        if (layoutParams == null) {
            // Fallback params with zero size, used when the view has none yet.
            layoutParams = RelativeLayout.LayoutParams(0, 0)
        }
        if (width != 0f) {
            layoutParams.width = (width * scale).toInt()
        }
        if (height != 0f) {
            layoutParams.height = (height * scale).toInt()
        }
        layoutParams.setMargins(
            (leftMargin * scale).toInt(),
            (topMargin * scale).toInt(),
            (rightMargin * scale).toInt(),
            (bottomMargin * scale).toInt()
        )
        view!!.layoutParams = layoutParams
    }

    private fun setTextSizeScaled(textView: TextView?, textSize: Int) {
        // Text size is in pixels after scaling, so 42 at scale 0.667 gives 28 px.
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * scale))
    }

    /**
     * All numbers in these channel routines are 1080-wide portrait design units; here the icon and
     * name are centred and the button strip and tip animation sit at the bottom.
     */
    private fun layoutChannelA004() {
        setViewSizeAndMargin(iconView, 192f, 192f, 0f, 354f)
        addRule(iconView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.setTextColor(Color.BLACK)
        setViewSizeAndMargin(appNameView, 0f, 60f, 0f, 580f)
        setTextSizeScaled(appNameView, 42)
        addRule(appNameView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.gravity = Gravity.CENTER
        setViewSize(bottomFrame, 0f, 198f)
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewSize(installButton, 1010f, 118f)
        addRule(tipAnimationView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewLayout(tipAnimationView, 430f, 380f, 155f, 0f, 0f, 91f)
    }

    /**
     * Same arrangement as A004 with larger icon, white name text and a narrower button.
     */
    private fun layoutChannelA016() {
        setViewSizeAndMargin(iconView, 232f, 232f, 0f, 152f)
        addRule(iconView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.setTextColor(Color.WHITE)
        setViewSizeAndMargin(appNameView, 0f, 60f, 0f, 412f)
        setTextSizeScaled(appNameView, 42)
        addRule(appNameView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.gravity = Gravity.CENTER
        setViewSize(bottomFrame, 0f, 154f)
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewSize(installButton, 770f, 116f)
        addRule(tipAnimationView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewLayout(tipAnimationView, 430f, 380f, 115f, 0f, 0f, 70f)
    }

    /**
     * Icon on the left with the name beside it at left margin 290, rather than centred.
     */
    private fun layoutChannelA017() {
        setViewSizeAndMargin(iconView, 212f, 212f, 46f, 188f)
        appNameView!!.setTextColor(Color.BLACK)
        setViewSizeAndMargin(appNameView, 0f, 60f, 290f, 214f)
        setTextSizeScaled(appNameView, 42)
        setViewSize(bottomFrame, 0f, 152f)
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewSize(installButton, 816f, 106f)
        addRule(tipAnimationView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewLayout(tipAnimationView, 430f, 380f, 115f, 0f, 0f, 67f)
    }

    /**
     * Positions everything from the top by fixed top margins instead of aligning to the parent's
     * bottom.
     */
    private fun layoutChannelA022() {
        setViewSizeAndMargin(iconView, 234f, 234f, 0f, 411f)
        addRule(iconView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.setTextColor(Color.BLACK)
        setViewSizeAndMargin(appNameView, 0f, 60f, 0f, 680f)
        setTextSizeScaled(appNameView, 42)
        addRule(appNameView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        appNameView!!.gravity = Gravity.CENTER
        setViewSizeAndMargin(bottomFrame, 0f, 152f, 0f, 874f)
        setViewSize(installButton, 582f, 108f)
        setViewSizeAndMargin(tipAnimationView, 430f, 380f, 155f, 568f)
    }

    /**
     * Same left-icon arrangement as A017 with slightly different offsets and button size.
     */
    private fun layoutChannelA002() {
        setViewSizeAndMargin(iconView, 212f, 212f, 40f, 214f)
        appNameView!!.setTextColor(Color.BLACK)
        setViewSizeAndMargin(appNameView, 0f, 60f, 290f, 236f)
        setTextSizeScaled(appNameView, 42)
        setViewSize(bottomFrame, 0f, 162f)
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewSize(installButton, 720f, 116f)
        addRule(tipAnimationView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewLayout(tipAnimationView, 430f, 380f, 115f, 0f, 0f, 67f)
    }

    private fun layoutChannelA023Vertical() {
        setViewSizeAndMargin(iconView, 216f, 216f, 50f, 196f)
        appNameView!!.setTextColor(Color.BLACK)
        setViewSizeAndMargin(appNameView, 0f, 60f, 296f, 196f)
        setTextSizeScaled(appNameView, 42)
        // The navigation bar's pixel height is divided by scale because setViewLayout multiplies
        // by scale again; the 20 is in design units.
        val botMargin = getNavigationBarHeight(this) / scale + 20f
        // The button strip is lifted above the navigation bar, and the tip animation gets the same
        // lift plus its own 67. With a 126 px bar at scale 1.0, botMargin is 146 and the tip's
        // bottom margin is 213.
        setViewLayout(bottomFrame, 0f, 146f, 0f, 0f, 0f, botMargin)
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewSize(installButton, 600f, 90f)
        addRule(tipAnimationView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewLayout(tipAnimationView, 430f, 380f, 115f, 0f, 0f, 67f + botMargin)
    }

    /**
     * Landscape values are 1920-wide design units; no navigation bar offset is added here.
     */
    private fun layoutChannelA023Transverse() {
        setViewSizeAndMargin(iconView, 216f, 216f, 50f, 196f)
        appNameView!!.setTextColor(Color.BLACK)
        setViewSizeAndMargin(appNameView, 0f, 60f, 296f, 196f)
        setTextSizeScaled(appNameView, 42)
        setViewSize(bottomFrame, 0f, 146f)
        addRule(bottomFrame, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewSize(installButton, 660f, 90f)
        addRule(tipAnimationView, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        setViewLayout(tipAnimationView, 430f, 380f, 575f, 0f, 0f, 62f)
    }

    private fun loadIconBitmap(): Bitmap? {
        var path =
            if (App.writeSDCard) SDCardUtil.getSDPATH() else C.Path.SELF_PATH
        if (!path.endsWith("/")) {
            path = "$path/"
        }
        // A trailing slash is ensured before appending, so a root with or without "/" gives
        // "<root>/com.sinyee.jalnoren/icons/<appKey>.png". A null bitmap leaves the icon view's
        // existing image.
        path = "${path}com.sinyee.jalnoren/icons/$appKey.png"

        return BitmapUtil.getBitmapFromPath(path)
    }

    private fun loadBackgroundBitmap(orientation: Int): Bitmap {
        // For A004 this reads "markettip/a004/markettip_bg_iv.jpg"; for A023 in landscape,
        // "markettip/a023/transverse/markettip_bg_iv.jpg".
        return BitmapUtil.getBitmapFromAssets(getAssetDirectory(orientation) + "/markettip_bg_iv.jpg")
    }

    private fun loadInstallButtonBitmap(orientation: Int): Bitmap {
        return BitmapUtil.getBitmapFromAssets(getAssetDirectory(orientation) + "/markettip_install_btn.png")
    }

    private fun loadBottomMaskBitmap(orientation: Int): Bitmap {
        return BitmapUtil.getBitmapFromAssets(getAssetDirectory(orientation) + "/markettip_bottom_mask_iv.png")
    }

    /**
     * 开始安装应用
     */
    private fun installApp() {
        // 点击安装的友盟
        UmengAnalytics.get().sendEventWithMap(
            "D2730283B87D47E21C512A212336A34D",
            getChannelName(),
            getAdPlaceLabel(adPlace),
            true
        )
        // 跳转到相应的市场
        BusinessMarketUtil.openDownloadMarket(appKey)
        finish()
    }

    private fun releasePlayer() {
        // The null check and reset make the second call, from onDestroy after onPause, do nothing.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    private fun getAssetDirectory(orientation: Int): String {
        // A023 and A023_SDK share the "a023" folder with an orientation subfolder; other channels
        // use their lower-cased code with no subfolder, since they stay in portrait. A null
        // channel throws at the !!.
        return if (isA023Channel()) {
            "markettip/a023/${if (isVertical(orientation)) "vertical" else "transverse"}"
        } else {
            "markettip/${App.get().channel!!.toLowerCase()}"
        }
    }

    private fun isA023Channel(): Boolean {
        // Both channel codes are treated as the same rotating channel.
        return "A023" == App.get().channel || "A023_SDK" == App.get().channel
    }

    /**
     * Maps the channel code to the label sent with analytics events; unmapped codes, including
     * A016, give "".
     */
    private fun getChannelName(): String {
        return when (App.get().channel) {
            "A002" -> "360"
            "A004" -> "小米"
            "A017" -> "vivo"
            "A022" -> "三星"
            "A023", "A023_SDK" -> "华为"
            else -> ""
        }
    }

    private fun getAdPlaceLabel(adPlace: String): String {
        // Codes "7" and "33" share one label; any other code gives "".
        return when (adPlace) {
            "1" -> "开屏"
            "2" -> "退屏"
            "3" -> "父母中心插屏"
            "4" -> "左下角"
            "7", "33" -> "巴士车"
            "22" -> "产品MV左下角"
            else -> ""
        }
    }

    /**
     * 隐藏状态栏和导航栏（沉浸模式）
     */
    private fun setImmersiveMode() {
        // On API 19 and later this hides both system bars while letting content lay out beneath
        // them; the sticky flag lets bars show briefly after a swipe and hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    //判断是否存在NavigationBar
    private fun hasNavigationBar(activity: Activity): Boolean {
        // On API 17 and later a navigation bar is assumed when the real display height differs
        // from the usable height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val display: Display = activity.windowManager.defaultDisplay
            val size = Point()
            val realSize = Point()
            display.getSize(size)
            display.getRealSize(realSize)
            return realSize.y != size.y
        } else {
            // Below API 17 a bar is assumed only when the device reports neither a permanent menu
            // key nor a back key.
            val menu: Boolean = ViewConfiguration.get(activity).hasPermanentMenuKey()
            val back: Boolean = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            if (menu || back) {
                return false
            } else {
                return true
            }
        }
    }

    //获取NavigationBar的高度
    private fun getNavigationBarHeight(activity: Activity): Int {
        // Returns 0 when no bar is detected or when the system dimension is not found.
        var navigationBarHeight = 0
        if (!hasNavigationBar(activity)) {
            return navigationBarHeight
        }
        val resources = activity.resources
        // Looks up the platform's own dimension resource by name in the "android" package.
        val resourcesId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        //获取NavigationBar的高度
        if (resourcesId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourcesId)
        }
        LogUtil.i("NavigationBar的高度:$navigationBarHeight")
        return navigationBarHeight
    }

    private fun isVertical(orientation: Int): Boolean {
        // Any value other than portrait, including undefined, is handled as landscape.
        return orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * 缓存 View 有效提升 View 查找效率
     */
    fun findCachedView(viewId: Int): View? {
        // The map is created on first use; a null lookup result is stored but counts as a miss, so
        // that id is searched again on the next call.
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var targetView = viewCache!![viewId]
        if (targetView == null) {
            targetView = findViewById(viewId)
            viewCache!![viewId] = targetView
        }
        return targetView
    }

    /**
     * 清除缓存的View
     */
    fun clearViewCache() {
        // Empties the cache but keeps the map allocated.
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

}
