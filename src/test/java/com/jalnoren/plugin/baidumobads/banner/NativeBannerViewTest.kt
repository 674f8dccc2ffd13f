/*
 * Drives NativeBannerView through MainActivity with ads served from a temporary JSON file. It
 * checks behaviour by counting exact log lines from the banner callbacks, the ad responses and the
 * ad source. The cases cover the layout chosen by image ratio, click and leave-app reporting, the
 * 30-second refresh and what stops it, and the error paths. Image cases poll for the exposure line
 * before asserting, while text-only cases assert right after launch.
 */
package com.jalnoren.plugin.baidumobads.banner

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mobad.feeds.BaiduNative
import com.baidu.mobads.AdView
import com.jalnoren.app.MainActivity
import com.jalnoren.plugin.baidumobads.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class NativeBannerViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * launch replaces both fields on each call, so a test that launches twice checks the second
     * banner.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var banner: NativeBannerView

    @After
    fun tearDown() {
        // Clears the ad file property so a later test cannot pick up this test's ads.
        System.clearProperty(BaiduNative.AD_FILE_PROPERTY)
    }

    /**
     * Writes a blank PNG of the given size into the temp folder and returns its path, used as an
     * image or icon URL.
     */
    private fun image(width: Int, height: Int): String {
        val file = folder.newFile()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.path
    }

    /**
     * Builds one ad entry in the format BaiduNative parses; an empty imageUrl or iconUrl means the
     * ad has no such image.
     */
    private fun ad(title: String = "Bus", desc: String = "Drive it", imageUrl: String = "", iconUrl: String = "", download: Boolean = false) =
        JSONObject(mapOf("title" to title, "desc" to desc, "imageUrl" to imageUrl, "iconUrl" to iconUrl, "isDownloadApp" to download))

    /** Serves these ads and starts the app's launcher activity, which shows the banner. */
    private fun launch(vararg ads: JSONObject) {
        val file = folder.newFile()
        // With no ads this writes [], which loads as an empty list rather than failing.
        file.writeText(ads.joinToString(",", "[", "]"))
        System.setProperty(BaiduNative.AD_FILE_PROPERTY, file.path)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // MainActivity sets the banner as its whole content, so it is the first child of
        // android.R.id.content.
        banner = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as NativeBannerView
    }

    /**
     * Counts across all tags, and a message must match in full, including the source name.
     */
    private fun count(message: String) = ShadowLog.getLogs().count { it.msg == message }

    /** Lets the main looper run until Glide's worker threads have delivered the exposure. */
    private fun awaitExposure() {
        // At most 500 rounds of idle plus 10 ms of sleep, about five seconds. It returns without
        // failing, so the assertions are what report a missing exposure.
        repeat(500) {
            if (count("onExposure 百度原生banner") > 0) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun view(id: Int): View = banner.findViewById(id)

    /**
     * Lists which of the four content views are visible, in this fixed order, and compares the
     * list exactly with ids. The arguments must follow that order, and any extra visible view
     * fails the check.
     */
    private fun shown(vararg ids: Int) = listOf(R.id.iv_big_image, R.id.iv_icon, R.id.tv_title, R.id.tv_des)
        .filter { view(it).visibility == View.VISIBLE } == ids.toList()

    /**
     * Throws if the view holds no BitmapDrawable, so it also checks that an image was set.
     */
    private fun bitmapOf(id: Int) = ((view(id) as ImageView).drawable as BitmapDrawable).bitmap

    @Test
    fun showsSixToOneBigImageAlone() {
        // 600x100 is a 6:1 ratio, which shows the big image alone; recordImpression and onExposure
        // each fire once.
        launch(ad(imageUrl = image(600, 100), iconUrl = image(64, 64)))
        awaitExposure()
        // appSid has a private setter, so this value arrived through AdView.setAppSid with the id
        // MainActivity read from its string resources.
        assertEquals("b5a1c0d2", AdView.appSid)
        assertEquals(1, count("onRequest 百度原生banner"))
        assertTrue(shown(R.id.iv_big_image))
        assertEquals(600, bitmapOf(R.id.iv_big_image).width)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, count("recordImpression Bus"))
        assertEquals(1, count("onExposure 百度原生banner"))
    }

    @Test
    fun otherRatioFallsBackToIconTitleAndDescription() {
        // 700x100 is 7:1, not 6:1, so the banner falls back to icon, title and description.
        launch(ad(imageUrl = image(700, 100), iconUrl = image(64, 64)))
        awaitExposure()
        assertTrue(shown(R.id.iv_icon, R.id.tv_title, R.id.tv_des))
        assertEquals(64, bitmapOf(R.id.iv_icon).width)
        assertEquals("Bus", (view(R.id.tv_title) as TextView).text.toString())
        assertEquals("Drive it", (view(R.id.tv_des) as TextView).text.toString())
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, count("onExposure 百度原生banner"))
    }

    @Test
    fun iconAdShowsIconTitleAndDescription() {
        // With no imageUrl, the icon layout is used directly.
        launch(ad(iconUrl = image(64, 64)))
        awaitExposure()
        assertTrue(shown(R.id.iv_icon, R.id.tv_title, R.id.tv_des))
        assertNotNull(bitmapOf(R.id.iv_icon))
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun textAdShowsTitleAndDescriptionOnly() {
        // With no images nothing loads in the background, so all these lines are already present
        // when launch returns.
        launch(ad())
        assertTrue(shown(R.id.tv_title, R.id.tv_des))
        assertEquals("Drive it", (view(R.id.tv_des) as TextView).text.toString())
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, count("onExposure 百度原生banner"))
    }

    @Test
    fun tapReportsClickHandlesItAndLeavesAppUnlessDownload() {
        launch(ad())
        // One tap on rl_main gives onClick, the ad's handleClick and onLeaveApp, once each.
        view(R.id.rl_main).performClick()
        assertEquals(1, count("onClick 百度原生banner"))
        assertEquals(1, count("handleClick Bus"))
        assertEquals(1, count("onLeaveApp 百度原生banner"))

        // The download ad still gets handleClick, but onLeaveApp stays at the single count from
        // the first tap, so downloads report no leave-app event.
        launch(ad(title = "Download", download = true))
        view(R.id.rl_main).performClick()
        assertEquals(1, count("handleClick Download"))
        assertEquals(1, count("onLeaveApp 百度原生banner"))
    }

    @Test
    fun refreshesEveryThirtySecondsUntilStoppedOrDetached() {
        launch(ad())
        val looper = shadowOf(Looper.getMainLooper())
        // onRequest is logged on each request, so its count tracks refreshes. It is 1 at launch, 2
        // after 30 s, and stays 2 for 90 s after stopRefresh. It reaches 3 after a restart and 30
        // s, and stays 3 once the activity is destroyed.
        assertEquals(1, count("onRequest 百度原生banner"))
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals(2, count("onRequest 百度原生banner"))

        banner.stopRefresh()
        looper.idleFor(Duration.ofSeconds(90))
        assertEquals(2, count("onRequest 百度原生banner"))

        banner.startRefresh()
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals(3, count("onRequest 百度原生banner"))

        // Destroying the activity must also stop the banner's refresh timer.
        controller.pause().stop().destroy()
        looper.idleFor(Duration.ofSeconds(90))
        assertEquals(3, count("onRequest 百度原生banner"))
    }

    @Test
    fun failedRequestReportsErrorCode() {
        // Launching with no ads creates a banner; the property then points to a missing file, so
        // the request 30 s later fails and reports LOAD_AD_FAILED once.
        launch()
        System.setProperty(BaiduNative.AD_FILE_PROPERTY, folder.root.path + "/missing.json")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, count("onError 百度原生banner LOAD_AD_FAILED"))
    }

    @Test
    fun adWithoutMaterialReportsErrorAndEmptyListCallsNothing() {
        // An empty desc counts as missing material: onError fires with the empty-material message
        // and the banner turns INVISIBLE.
        launch(ad(desc = ""))
        assertEquals(1, count("onError 百度原生banner 广告素材数据为空"))
        assertEquals(View.INVISIBLE, banner.visibility)

        // Clearing the log isolates the second launch: an empty ad list must log only the request
        // on the app's tag, with no error and no exposure.
        ShadowLog.clear()
        launch()
        assertEquals(listOf("onRequest 百度原生banner"), ShadowLog.getLogsForTag("Jalnoren").map { it.msg })
    }
}
