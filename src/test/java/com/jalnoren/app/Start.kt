/*
 * Launches MainActivity, then MarketTipActivity with an intent built from system properties.
 * Between steps it lets the main looper run, and for each screen it prints the visible view tree
 * with sizes, margins, RelativeLayout rules, texts and images. main lets it run as a plain program
 * and turns the JUnit result into the exit code.
 */
package com.jalnoren.app

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.plugin.markettip.activity.MarketTipActivity
import com.jalnoren.utils.SDCardUtil
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's start: plays the host (the phone) for the app under Robolectric and prints what each
 * screen shows and what was logged. It asserts nothing.
 *
 * -Dchannel, -Dorientation (port or land), -Dapp_key, -Dapp_name, -Dad_place, the app icon
 * -Dicon, and the Baidu stand-in's ad file -Dbaidu.mobads.file.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        // The host's media info for the tip sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // Robolectric has already created this App from the manifest, so channel, screen size and
        // storage state are filled.
        val app = RuntimeEnvironment.getApplication() as App
        // -Dchannel overrides the manifest channel before any activity is built; without it the
        // manifest value stays.
        System.getProperty("channel")?.let { app.channel = it }

        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the looper is run.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // One second of looper time lets the ad answer posted to the main looper arrive before the
        // screen is printed.
        runLooper(Duration.ofSeconds(1))
        printScreen("MainActivity (channel ${app.channel})", main.get().window.decorView)

        // Without -Dapp_key the page opens for com.example.game, the same key the tests use.
        val appKey = System.getProperty("app_key", "com.example.game")
        // The phone's files: the app's icon where the install guide looks for it.
        System.getProperty("icon")?.let {
            // Uses the same root the tests expect the page to read: external storage when
            // App.writeSDCard is true, else the app's files directory.
            val root = if (App.writeSDCard) SDCardUtil.getSDPATH() else C.Path.SELF_PATH
            // copyTo with overwrite true replaces an icon left by an earlier run and creates the
            // missing icons directories.
            File(it).copyTo(File(root, "com.sinyee.jalnoren/icons/$appKey.png"), true)
        }
        val intent = Intent(app, MarketTipActivity::class.java)
            .putExtra("app_key", appKey)
            .putExtra("app_name", System.getProperty("app_name", "Example Game"))
            .putExtra("ad_place", System.getProperty("ad_place", "1"))
        val tip = Robolectric.buildActivity(MarketTipActivity::class.java, intent).setup()
        // Only "land" rotates; any other value, or none, keeps the default portrait configuration.
        if (System.getProperty("orientation") == "land") {
            RuntimeEnvironment.setQualifiers("+land")
            // Passes the changed configuration through the controller so the running page reacts
            // as it would to a device rotation.
            tip.configurationChange(Configuration(app.resources.configuration))
        }
        runLooper(Duration.ofSeconds(1))
        printScreen("MarketTipActivity", tip.get().window.decorView)
        // Pausing at the end lets the page release its tip sound, as the sound test expects on
        // pause.
        tip.pause()
    }

    /** Lets the main looper run, in looper time and in real time for Glide's worker threads. */
    private fun runLooper(time: Duration) {
        // 100 steps of time/100: for one second that is 10 ms of looper time per step, plus 20 ms
        // of real sleep so worker threads can post results, about two seconds of wall time in all.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(100))
            Thread.sleep(20)
        }
    }

    private fun printScreen(title: String, root: View) {
        println("===== $title =====")
        printView(root, "")
    }

    /**
     * Invisible or gone views are skipped along with their whole subtree, and each child is
     * indented two spaces more than its parent.
     */
    private fun printView(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        // Only positive ids are looked up; View.NO_ID is -1, so views without an id print an empty
        // name.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val info = StringBuilder("$indent${view.javaClass.simpleName} $name")
        val params = view.layoutParams
        if (params != null) {
            // These are layout params, not measured sizes, so -1 means MATCH_PARENT and -2 means
            // WRAP_CONTENT.
            info.append(" size=${params.width}x${params.height}")
        }
        if (params is ViewGroup.MarginLayoutParams) {
            info.append(" margins=${params.leftMargin},${params.topMargin},${params.rightMargin},${params.bottomMargin}")
        }
        if (params is RelativeLayout.LayoutParams) {
            // rules is indexed by verb, so only set verbs print. For example, CENTER_HORIZONTAL
            // prints as 14=-1, where -1 is RelativeLayout.TRUE; otherwise the value is an anchor
            // view id.
            val rules = params.rules.withIndex().filter { it.value != 0 }.map { "${it.index}=${it.value}" }
            if (rules.isNotEmpty()) {
                info.append(" rules=$rules")
            }
        }
        if (view is TextView) {
            info.append(" text=\"${view.text}\" textSize=${view.textSize}")
        }
        if (view is ImageView) {
            val drawable = view.drawable
            // Only a BitmapDrawable yields a pixel size; other drawables, such as frame
            // animations, print just their class name.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap
            info.append(
                when {
                    bitmap != null -> " image=${bitmap.width}x${bitmap.height}"
                    drawable != null -> " drawable=${drawable.javaClass.simpleName}"
                    else -> " image=none"
                }
            )
        }
        println(info)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                printView(view.getChildAt(i), "$indent  ")
            }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs this class through JUnit so the Robolectric runner sets up Android, prints each
            // failure's trace, and exits 0 only on success.
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
