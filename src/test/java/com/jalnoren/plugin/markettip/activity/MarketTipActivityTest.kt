/*
 * Tests MarketTipActivity, opened with app_key, app_name and ad_place extras under different
 * channels. The checks cover the analytics events sent on open and on install, and which root the
 * icon is read from. They also cover sizes and margins scaled from a 1080-wide design to the
 * screen width (1920 by height in landscape), which channels may rotate, and the timing of the tip
 * sound. Each test sets the channel before building the activity.
 */
package com.jalnoren.plugin.markettip.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.plugin.markettip.R
import com.jalnoren.utils.SDCardUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import java.awt.image.BufferedImage

@RunWith(RobolectricTestRunner::class)
class MarketTipActivityTest {

    private lateinit var controller: ActivityController<MarketTipActivity>

    /**
     * open runs the lifecycle through visible, while create stops after onCreate, for tests that
     * watch what happens before start.
     */
    private fun open(channel: String, adPlace: String = "1"): MarketTipActivity {
        create(channel, adPlace)
        controller.start().resume().visible()
        return controller.get()
    }

    private fun create(channel: String, adPlace: String) {
        // Set before the activity is built, so its creation sees this channel.
        App.get().channel = channel
        val intent = Intent(RuntimeEnvironment.getApplication(), MarketTipActivity::class.java)
            .putExtra("app_key", "com.example.game")
            .putExtra("app_name", "Example Game")
            .putExtra("ad_place", adPlace)
        controller = Robolectric.buildActivity(MarketTipActivity::class.java, intent).create()
    }

    /**
     * A qualifier with a leading + changes only that qualifier, and the controller then hands the
     * new configuration to the activity.
     */
    private fun rotate(qualifier: String) {
        RuntimeEnvironment.setQualifiers(qualifier)
        controller.configurationChange(Configuration(RuntimeEnvironment.getApplication().resources.configuration))
    }

    private fun MarketTipActivity.image(id: Int) = findViewById<ImageView>(id)

    private fun MarketTipActivity.params(id: Int) = findViewById<View>(id).layoutParams as RelativeLayout.LayoutParams

    private fun MarketTipActivity.bitmap(id: Int) = (image(id).drawable as BitmapDrawable).bitmap

    /**
     * Writes a PNG of the given width and 30 px high at the icons path for com.example.game under
     * root; the width tells which root the page read.
     */
    private fun writeIcon(root: String, width: Int) {
        val icon = File(root, "com.sinyee.jalnoren/icons/com.example.game.png")
        icon.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", icon)
    }

    private fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message }

    @Test
    fun openSendsEventAndLaysOutTheChannelsPage() {
        // With writeSDCard false the icon comes from the app's files directory, so the 40 px icon
        // written there is the one shown.
        App.writeSDCard = false
        writeIcon(C.Path.SELF_PATH, 40)

        val activity = open("A004")

        // The event carries the channel's label, the label of ad place 1 and realTime true.
        assertTrue(logged("sendEventWithMap 4E0CF68EB3F07A3FDE03F8AEB49945C1 小米 开屏 true"))
        assertTrue(logged("viewActivating 安装引导页面"))
        assertEquals("Example Game", activity.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals(40, activity.bitmap(R.id.iv_icon).width)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)

        // The 108x234 background scaled to the screen's width; A004's places at scale width / 1080.
        val width = App.getPhoneConf().width
        // At a 320 px wide screen the scale is about 0.296, so the icon is (192*0.296).toInt() =
        // 56 px wide with a top margin of (354*0.296).toInt() = 104.
        val scale = width / 1080f
        assertEquals(108, activity.bitmap(R.id.iv_bg).width)
        // The background keeps its 108:234 ratio, so a 320 px width gives a height of about 693;
        // the 1 px tolerance allows for rounding.
        assertEquals(width * 234f / 108, activity.params(R.id.iv_bg).height.toFloat(), 1f)
        assertEquals((192 * scale).toInt(), activity.params(R.id.iv_icon).width)
        assertEquals((354 * scale).toInt(), activity.params(R.id.iv_icon).topMargin)
        assertEquals(RelativeLayout.TRUE, activity.params(R.id.iv_icon).getRule(RelativeLayout.CENTER_HORIZONTAL))
        // At 320 px width, (1010*scale).toInt() is 299.
        assertEquals((1010 * scale).toInt(), activity.params(R.id.iv_install).width)
        assertEquals(RelativeLayout.TRUE, activity.params(R.id.rl_bottom_frame).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM))

        // Once visible, the install button has an animation set and the iv_toot_tip_animation
        // frame animation is running.
        assertNotNull(activity.image(R.id.iv_install).animation)
        assertTrue((activity.image(R.id.iv_toot_tip_animation).drawable as AnimationDrawable).isRunning)
    }

    @Test
    fun iconComesFromExternalStorageWhenWritable() {
        // With writeSDCard true, the 24 px icon on external storage is shown, so the root follows
        // this flag.
        App.writeSDCard = true
        writeIcon(SDCardUtil.getSDPATH(), 24)

        assertEquals(24, open("A004").bitmap(R.id.iv_icon).width)
    }

    @Test
    fun unknownAdPlaceAndUnnamedChannelSendEmptyLabels() {
        // Place 99 and channel A016 have no labels, so both fields are empty and the message has
        // three spaces before true.
        open("A016", adPlace = "99")
        assertTrue(logged("sendEventWithMap 4E0CF68EB3F07A3FDE03F8AEB49945C1   true"))
    }

    @Test
    fun installSendsEventOpensMarketAndCloses() {
        val activity = open("A022", adPlace = "7")
        // Tapping install sends its own event, opens the market for app_key and finishes the page.
        activity.image(R.id.iv_install).performClick()

        assertTrue(logged("sendEventWithMap D2730283B87D47E21C512A212336A34D 三星 巴士车 true"))
        // The market intent is started from the application, so it is taken from the application's
        // shadow.
        val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.example.game", market.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun a023FollowsRotationWithThatOrientationsAssets() {
        // A023_SDK requests SCREEN_ORIENTATION_SENSOR, unlike the sensor-portrait orientation of
        // the other channels tested here.
        val activity = open("A023_SDK")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        assertEquals(108, activity.bitmap(R.id.iv_bg).width)

        // PhoneConf is fixed at startup with width as the short side, so landscape scales by
        // height/1920: at 470 px, (660*470/1920).toInt() = 161. The background also switches to
        // the 192-wide asset.
        rotate("+land")
        assertEquals(192, activity.bitmap(R.id.iv_bg).width)
        val landScale = App.getPhoneConf().height / 1920f
        assertEquals((660 * landScale).toInt(), activity.params(R.id.iv_install).width)

        // Back in portrait, 600 on the 1080 design at 320 px width gives 177, and the 108-wide
        // background returns.
        rotate("+port")
        assertEquals(108, activity.bitmap(R.id.iv_bg).width)
        assertEquals((600 * App.getPhoneConf().width / 1080f).toInt(), activity.params(R.id.iv_install).width)

        // Opened while held in landscape, the first layout is already landscape's.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(192, open("A023").bitmap(R.id.iv_bg).width)
    }

    @Test
    fun otherChannelsStayPortrait() {
        // A017 keeps sensor-portrait after rotation, and the identical bitmap instance shows the
        // background was not reloaded.
        val activity = open("A017")
        val background = activity.bitmap(R.id.iv_bg)
        rotate("+land")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertTrue(background === activity.bitmap(R.id.iv_bg))
    }

    @Test
    fun tipSoundStartsAfterHalfASecondAndStopsOnPause() {
        // Gives every media source a 300 ms duration and no preparation delay, so the player can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        var player: ShadowMediaPlayer? = null
        // Captures each player's shadow as the player is created, so null means no player exists
        // yet.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        create("A002", "1")
        // Right after create no player exists; one is started only once 500 ms of looper time have
        // passed.
        assertNull(player)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)

        // The pause releases the player, which leaves it in the END state.
        controller.start().resume().pause()
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
    }
}
