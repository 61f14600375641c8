package com.daldenia.impact

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.daldenia.impact.ui.screens.main.tutorial.TutorialActivity
import com.daldenia.impact.ui.screens.splash.SplashActivity
import com.google.firebase.firestore.UsernameCheckServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start (README): runs the launcher with the stand-ins (seed data, username-check server), follows the
 * screens it opens, and prints each one's visible texts and saves it as target/start-<n>.png. On the first run the
 * tutorial comes first; its buttons are pressed through, as a user does, down to the Welcome screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        UsernameCheckServer.start(18089)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val screens = generateSequence { shadowOf(splash).nextStartedActivity }
            .map { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
            .toList()
        var n = 1
        for (screen in screens) {
            TestSupport.idle()
            show(screen, n++)
            while (screen is TutorialActivity && !screen.isFinishing) {
                currentPage(screen).findViewById<Button>(R.id.sign_up_btn).performClick()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                if (!screen.isFinishing) show(screen, n++)
            }
        }
    }

    /** The tutorial page in view: the pager's child at its scroll position. */
    private fun currentPage(screen: Activity): View {
        val pager = screen.findViewById<ViewGroup>(R.id.tutorial_pager)
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
    }

    private fun show(screen: Activity, n: Int) {
        val png = File("target/start-$n.png")
        TestSupport.savePng(screen, png)
        println("Screen $n: ${screen.javaClass.simpleName} (${png.path})")
        val texts = if (screen is TutorialActivity) TestSupport.visibleTexts(currentPage(screen)) else TestSupport.screenTexts(screen)
        texts.forEach { println("  $it") }
    }
}
