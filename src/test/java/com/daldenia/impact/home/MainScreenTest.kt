/*
 * Robolectric tests of the main screen: its header, tabs, bottom bar and back stack, the first-run
 * spotlight, and sign-out when the user's document lists another device's token. Each test signs a
 * user up and starts MainActivity through Home.main or a controller. It then writes to that user's
 * Firestore document and idles so the open screen can react. Sign-out is checked on FirebaseAuth's
 * current user, then followed through the started SplashActivity into AuthActivity, whose dialog
 * is read. The shared state is the deviceTokens field, where a starting main screen puts this
 * device's token.
 */
package com.daldenia.impact.home

import android.app.NotificationManager
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.ui.screens.authorization.activity.AuthActivity
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.daldenia.impact.ui.screens.splash.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue 8, jobs 1 and 2: the main screen and its first-run spotlight. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Fresh puts the computation scheduler on Home.rxClock and clears the tweet component before
     * each test, then resets RxJava after it.
     */
    @get:Rule
    val fresh = Home.Fresh()

    @Test
    fun mainScreenShowsTabsBarAndBannerAndSignsOutWhenAnotherDeviceSignsIn() {
        // The uid is kept so the test can write to this user's document later. The avatar URL is
        // what the header's Glide request must load.
        val uid = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima", "avatarThumbnail" to "file:///ana.png")
        // With notifications switched off, the notificationsDisabled view is expected to open the
        // app's notification settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = Home.main()

        assertTrue(Home.glideRequest(main.findViewById(R.id.home_avatar_imageview)).contains("model=file:///ana.png"))
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // Both tabs are read by index, in order.
        assertEquals(listOf("Social", "Messaging"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        main.findViewById<View>(R.id.notificationsDisabled).performClick()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(main).nextStartedActivity.action)
        main.findViewById<View>(R.id.home_avatar_imageview).performClick()
        // Without a userId argument the started intent must carry no "userId" extra, which is how
        // the own profile opens.
        Home.assertStarted(main, HomeProfile::class.java)

        val bar = main.findViewById<BottomNavigationView>(R.id.main_activity_bottom_bar)
        // Setting selectedItemId runs the bar's listener as a tap would.
        bar.selectedItemId = R.id.action_search
        idle()
        assertEquals("Search", main.findViewById<TextView>(R.id.toolbarTitleViewT).text)
        bar.selectedItemId = R.id.home
        idle()
        main.findViewById<View>(R.id.fab1).performClick()
        idle()
        assertEquals("Send an impact", main.findViewById<TextView>(R.id.toolbarTitleView).text)
        // Back closes the send screen and returns to home, where the search view can be tapped.
        main.onBackPressed()
        main.findViewById<View>(R.id.search).performClick()
        idle()
        assertEquals("Search", main.findViewById<TextView>(R.id.toolbarTitleViewT).text)
        // The first back from search shows the pager again; the next back finishes the activity.
        main.onBackPressed()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pager).visibility)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        val token = FirebaseInstanceId.getInstance().token
        // Starting the screen stored exactly one token, this device's own, in the only users
        // document.
        assertEquals(listOf(token), Home.docs("users").single()["deviceTokens"])
        // A second token after this one must sign the user out and start the splash screen.
        FirebaseFirestore.getInstance().collection("users").document(uid).update("deviceTokens", listOf(token, "other-device"))
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The intent the main screen started is replayed in a SplashActivity controller.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // generateSequence stops at the first null intent, so if no AuthActivity was started,
        // first throws NoSuchElementException.
        val auth = generateSequence { shadowOf(splash).nextStartedActivity }.first { it.component!!.className == AuthActivity::class.java.name }
        Robolectric.buildActivity(AuthActivity::class.java, auth).setup()
        idle()
        // The texts of the latest dialog come from its window's decor view.
        val dialog = TestSupport.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        // The dialog texts are the failure message, so a failed check shows what the dialog said.
        assertTrue(dialog.toString(), dialog.contains(main.getString(R.string.descriptionNewUserConnected)))
    }

    @Test
    fun spotlightWelcomesThenShowsTheAvatarOnceOnly() {
        // An empty avatar, so only the spotlight is under test.
        TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima", "avatarThumbnail" to "")
        val main = Home.main()
        // The welcome text is searched in the decor view, because the spotlight sits above the
        // content there.
        val welcome = main.window.decorView.findViewById<TextView>(R.id.welcome_text)
        val text = welcome.text as Spanned
        // getSpans gives the spans in order; each span maps to its covered text and its colour,
        // e.g. "Insta" in rgb(176, 13, 201).
        assertEquals(listOf("Insta" to Color.rgb(176, 13, 201), "Snap" to Color.rgb(240, 248, 1), "Fb" to Color.rgb(94, 128, 207)),
            text.getSpans(0, text.length, ForegroundColorSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) to it.foregroundColor })
        // The spotlight is taken as the decor view's last child, the view drawn on top.
        val spotlight = (main.window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) }
        // The first tap moves to the step that shows spotlight_header; the second removes the
        // overlay, so its parent becomes null.
        spotlight.performClick()
        assertTrue(TestSupport.visibleTexts(spotlight).contains(main.getString(R.string.spotlight_header)))
        spotlight.performClick()
        assertNull(spotlight.parent)
        // The "spotlight_welcome" flag in the preferences of the same name is true once the
        // spotlight is done.
        assertTrue(main.getSharedPreferences("spotlight_welcome", 0).getBoolean("spotlight_welcome", false))

        // A second main screen finds the flag set and shows no welcome text.
        val again = Home.main()
        assertNull(again.window.decorView.findViewById(R.id.welcome_text))
    }

    @Test
    fun onlyAnotherDevicesTokenSignsOut() {
        // Same sign-up as the first test, but here the token list must never sign the user out.
        val uid = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima", "avatarThumbnail" to "")
        val users = FirebaseFirestore.getInstance().collection("users")
        val main = Home.main()
        val token = FirebaseInstanceId.getInstance().token
        // Here this device's token comes last, unlike the sign-out case where another token
        // follows it, so the avatar is refreshed and no one is signed out.
        users.document(uid).update("deviceTokens", listOf("old-device", token), "avatarThumbnail", "file:///ana.png")
        idle()
        assertTrue(Home.glideRequest(main.findViewById(R.id.home_avatar_imageview)).contains("model=file:///ana.png"))
        // Removing the tokens and changing the name must not sign out or start any screen either.
        users.document(uid).update(mapOf("deviceTokens" to FieldValue.delete(), "name" to "Ana L."))
        idle()
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertNull(shadowOf(main).nextStartedActivity)

        // A new start puts this device's token back, giving a list of exactly that one token.
        Home.main()
        assertEquals(listOf(token), Home.docs("users").single()["deviceTokens"])
        assertNull(shadowOf(main).nextStartedActivity)

        // Issue 22: the token is refreshed and the next start registers it; it is this device's own, so the open screens stay.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("token", "refreshed").commit()
        // The test expects the next start to add "refreshed" after the existing token while the
        // user stays signed in.
        Home.main()
        assertEquals(listOf(token, "refreshed"), Home.docs("users").single()["deviceTokens"])
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Issue 22: a recreated main screen leaves no listener behind, so another device signing in opens the start screen once. */
    @Test
    fun recreatedMainScreenSignsOutOnce() {
        // The uid is needed to write the token list after the recreation.
        val uid = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima", "avatarThumbnail" to "")
        // The controller is kept so the same activity can be recreated and its new instance
        // reached.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // recreate destroys the first instance and builds a new one; both had time to attach to
        // the users document.
        controller.recreate()
        idle()
        // This device's token followed by another one triggers sign-out.
        FirebaseFirestore.getInstance().collection("users").document(uid).update("deviceTokens", listOf(FirebaseInstanceId.getInstance().token, "other-device"))
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Exactly one splash start is expected; the null next intent shows there was no second
        // one.
        assertEquals(SplashActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
