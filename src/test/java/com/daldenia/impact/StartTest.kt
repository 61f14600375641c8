/*
 * Checks where the launcher sends a user. SplashActivity is built under Robolectric, and the class
 * names of the activities it started are collected in order until the shadow's queue is empty. A
 * signed-out user gets the tutorial and then AuthActivity. A relaunch with "showlogout" goes
 * straight to AuthActivity, where the Welcome screen shows the logout notice. A signed-up user
 * ends on MainActivity and, on the next launch, goes only there.
 */
package com.daldenia.impact

import android.app.Activity
import android.content.Intent
import com.daldenia.impact.ui.screens.authorization.activity.AuthActivity
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.tutorial.TutorialActivity
import com.daldenia.impact.ui.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The started activities are only read from the queue, never built, so this gives the route
     * without running the later screens.
     */
    private fun launch(intent: Intent = Intent()): List<String> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        return generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component!!.className }.toList()
    }

    @Test
    fun signedOutUserGetsTheTutorialOnceThenWelcomeWithTheLogoutNotice() {
        assertEquals(listOf(TutorialActivity::class.java.name, AuthActivity::class.java.name), launch())

        // This second launch in the same test starts no tutorial, which is what makes the tutorial
        // appear once.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("showlogout", true)).setup().get()
        val auth = shadowOf(splash).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, auth.component!!.className)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        val welcome: Activity = Robolectric.buildActivity(AuthActivity::class.java, auth).setup().get()
        TestSupport.idle()
        assertTrue(TestSupport.screenTexts(welcome).containsAll(listOf("Sign up", "Log in")))
        // The notice lives in a dialog with its own window, so its texts are read from that decor
        // view rather than from the activity's.
        val notice = TestSupport.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(notice.toString(), notice.contains(welcome.getString(R.string.descriptionNewUserConnected)))
    }

    @Test
    fun signedInUserGoesToTheMainScreen() {
        TestSupport.signUp("ann@example.com", "ann", "name" to "Ann")
        // The first launch may pass through other screens, so only its end is checked; the second
        // must go to MainActivity alone.
        assertEquals(MainActivity::class.java.name, launch().last())
        assertEquals(listOf(MainActivity::class.java.name), launch())
    }
}
