/*
 * A Robolectric check of startup. App.onCreate must have read the channel from the manifest,
 * ordered the screen sides and recorded storage as not writable. Launching MainActivity with one
 * served ad must then register it as mainActivity and show a visible banner as the first child of
 * the content frame.
 */
package com.jalnoren.app

import android.os.Environment
import android.view.View
import android.view.ViewGroup
import com.baidu.mobad.feeds.BaiduNative
import com.jalnoren.plugin.baidumobads.banner.NativeBannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Clears the ad file property so a path set here cannot leak into later tests in the same JVM.
     */
    @After
    fun tearDown() {
        System.clearProperty(BaiduNative.AD_FILE_PROPERTY)
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    fun startsWithChannelScreenAndStorageThenShowsTheBanner() {
        val app = App.get()
        assertEquals("A004", app.channel)
        // w470dp-h320dp-land gives 470x320 pixels at Robolectric's default mdpi density, and
        // PhoneConf reorders that to width 320 and height 470.
        assertEquals(320, App.getPhoneConf().width)
        assertEquals(470, App.getPhoneConf().height)
        // Robolectric's external storage starts out removed.
        assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState())
        assertFalse(App.writeSDCard)

        val ads = folder.newFile()
        ads.writeText("""[{"title": "Bus", "desc": "Drive it"}]""")
        // BaiduNative reads this property each time it makes a request, so it must be set before
        // the activity builds the banner.
        System.setProperty(BaiduNative.AD_FILE_PROPERTY, ads.path)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertSame(activity, app.mainActivity)
        val banner = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as NativeBannerView
        assertEquals(View.VISIBLE, banner.visibility)
    }
}
