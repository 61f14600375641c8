/*
 * Robolectric tests of the home feed, the list of the user's own impacts from the last day, and
 * the three image viewer activities, all reading from the Firestore and Storage the tests write
 * to. Each test first adds tweet documents through the private tweet helper, which sets each date
 * a given number of minutes back and idles so the write has settled before a screen reads it.
 * Screens are started through Home.main or Robolectric controllers. The checks read row texts
 * through Home.rows, started intents through the activity's shadow, and the model of the Glide
 * request through request.
 */
package com.daldenia.impact.home

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.home.Home.rows
import com.daldenia.impact.ui.screens.main.impact.DisplayImage
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessage
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessageConfirmation
import com.daldenia.impact.ui.screens.main.impact.MyTweetsActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Issue 8, jobs 3, 4 and 9: the feed of impacts sent to me, my own impacts of the last day, the image viewers. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    @get:Rule
    val fresh = Home.Fresh()

    @Test
    fun feedListsTodaysImpactsToMeNewestFirstAndLive() {
        // The feed checks below only pass if ana, signed up last, is the viewer: tweets addressed
        // only to bo are left out.
        val bo = TestSupport.signUp("bo@mail.io", "bo", "name" to "Bo Berg", "avatarThumbnail" to "")
        val ana = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima")
        // 180 minutes back shows as "3 hours ago"; its imageUrl is the one the image click must
        // open.
        tweet(bo, "Older one", 180, listOf(ana), "imageUrl" to "file:///pics/beach.jpg")
        tweet(bo, "Newer one", 60, listOf(ana, bo), "link" to "example.org")
        // 26 * 60 = 1560 minutes is 26 hours, outside the last day, so it must not be listed
        // although it is addressed to ana.
        tweet(bo, "From yesterday", 26 * 60, listOf(ana))
        // The newest tweet here, yet it is left out because ana is not among its recipients.
        tweet(bo, "Not for me", 10, listOf(bo))
        val main = Home.main()
        val feed = main.findViewById<RecyclerView>(R.id.home_tweets_recyclerview)
        // Newest first: 60 minutes gives "1 hours ago" and comes before 180 minutes. Only the row
        // with a link field has a fourth text.
        assertEquals(listOf(listOf("Bo Berg", "1 hours ago", "Newer one", "example.org"),
            listOf("Bo Berg", "3 hours ago", "Older one")), rows(feed))

        // Row 1 is the older tweet, the only one with an image.
        feed.getChildAt(1).findViewById<View>(R.id.tweet_item_image).performClick()
        val image = shadowOf(main).nextStartedActivity
        assertEquals(listOf(DisplayImage::class.java.name, "file:///pics/beach.jpg"), listOf(image.component!!.className, image.getStringExtra("image")))

        // Tapping the sender name opens bo's profile, with his id as the "userId" extra.
        feed.getChildAt(0).findViewById<View>(R.id.tweet_item_sender_textview).performClick()
        Home.assertStarted(main, HomeProfile::class.java, bo)

        val browser = Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org"))
        shadowOf(main.packageManager).addResolveInfoForIntent(browser, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" }
        })
        // A tap on the row itself, not on a child view, opens the link of row 0.
        feed.getChildAt(0).performClick()
        assertEquals(browser.data, shadowOf(main).nextStartedActivity.data)

        // Written after the screen is open, so it reaches the list only through the live listener.
        // At 0 minutes it shows "Now" and becomes the first row.
        tweet(bo, "Just now", 0, listOf(ana))
        idle()
        assertEquals(listOf("Bo Berg", "Now", "Just now"), rows(feed).first())
    }

    @Test
    fun myImpactsOpenFromTheSendScreenAndPageOnScroll() {
        val ana = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima")
        // Tweet i is i minutes old, so "Mine 1" is newest and "Mine 27" oldest, all inside the
        // last day.
        for (i in 1..27) tweet(ana, "Mine $i", i, listOf(ana))
        // 25 hours back, so it never appears, even after all pages are loaded.
        tweet(ana, "Too old", 25 * 60, listOf(ana))
        val main = Home.main()
        // fab1 opens the send screen, whose my-tweets icon opens the list.
        main.findViewById<View>(R.id.fab1).performClick()
        idle()
        main.findViewById<View>(R.id.send_tweet_my_tweets_imageview).performClick()
        idle()
        val screen = main.findViewById<ViewGroup>(R.id.fragment_container)
        assertTrue(TestSupport.visibleTexts(screen).contains(main.getString(R.string.my_impacts_last_day)))
        val list = screen.findViewById<RecyclerView>(R.id.home_tweets_recyclerview)
        assertEquals("Mine 1", TestSupport.visibleTexts(list.getChildAt(0))[2])
        // The first page holds 25 of the 27 tweets.
        assertEquals(25, list.adapter!!.itemCount)
        // Scrolling to the last loaded row, index 24, loads the next page: 25 + 2 = 27.
        list.scrollToPosition(24)
        idle()
        assertEquals(27, list.adapter!!.itemCount)
        list.scrollToPosition(26)
        idle()
        // The last child after scrolling is the oldest tweet, which confirms the order holds
        // across pages.
        assertEquals("Mine 27", TestSupport.visibleTexts(list.getChildAt(list.childCount - 1))[2])

        // MyTweetsActivity started on its own loads the same first page of 25.
        val activity = Robolectric.buildActivity(MyTweetsActivity::class.java, MyTweetsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        idle()
        assertEquals(25, activity.findViewById<RecyclerView>(R.id.home_tweets_recyclerview).adapter!!.itemCount)
        // Issue 22: no screen controller here, so its profile button does nothing (it crashed).
        activity.findViewById<View>(R.id.profile).performClick()
        // No activity is started by the profile button.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun imageViewersShowTheirPictureReturnTheConfirmedOneAndCloseWithoutOne() {
        TestSupport.signUp("ana@mail.io", "ana")
        val app = RuntimeEnvironment.getApplication()
        // DisplayImage takes the "image" extra as the model it loads as is.
        val display = Robolectric.buildActivity(DisplayImage::class.java, Intent(app, DisplayImage::class.java).putExtra("image", "file:///pics/beach.jpg")).setup().get()
        assertTrue(request(display).contains("model=file:///pics/beach.jpg"))
        display.findViewById<View>(R.id.fragmentHomeBack).performClick()
        assertTrue(display.isFinishing)

        // Three bytes uploaded under chat-images; the message viewer receives only the path below
        // that folder.
        val stored = FirebaseStorage.getInstance().getReference("chat-images").child("chat1/pic.jpg")
        stored.putBytes(byteArrayOf(1, 2, 3))
        idle()
        val message = Robolectric.buildActivity(DisplayImageMessage::class.java, Intent(app, DisplayImageMessage::class.java).putExtra("image", "chat1/pic.jpg")).setup().get()
        // The download URL is requested only after the viewer has started; one idle completes
        // both, and the viewer must load that same URL.
        val url = stored.downloadUrl
        idle()
        assertTrue(request(message).contains("model=${url.result}"))

        // The confirmation viewer shows originalPath and must hand back both extras unchanged.
        val confirm = Robolectric.buildActivity(DisplayImageMessageConfirmation::class.java, Intent(app, DisplayImageMessageConfirmation::class.java)
            .putExtra("originalPath", "/sdcard/pic.jpg").putExtra("queryUri", "content://media/1")).setup().get()
        assertTrue(request(confirm).contains("model=/sdcard/pic.jpg"))
        confirm.findViewById<View>(R.id.ok).performClick()
        // resultIntent and resultCode are read from the shadow since the activity only sets its
        // result.
        val result = shadowOf(confirm).resultIntent
        assertEquals(listOf(Activity.RESULT_OK, "/sdcard/pic.jpg", "content://media/1"),
            listOf(shadowOf(confirm).resultCode, result.getStringExtra("originalPath"), result.getStringExtra("queryUri")))

        // Each viewer started with an empty path finishes at once and reports RESULT_CANCELED.
        for (viewer in listOf(DisplayImage::class.java, DisplayImageMessage::class.java, DisplayImageMessageConfirmation::class.java)) {
            // Both keys are set empty so each viewer finds its own key present but empty,
            // whichever of the two it reads.
            val empty = Robolectric.buildActivity(viewer, Intent(app, viewer).putExtra("image", "").putExtra("originalPath", "")).setup().get()
            // The class name is the failure message, so it names the viewer that stayed open.
            assertTrue(viewer.simpleName, empty.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).resultCode)
        }
    }

    /**
     * All three viewers show their picture in imageView_share, so one helper serves them all.
     */
    private fun request(viewer: Activity) = Home.glideRequest(viewer.findViewById(R.id.imageView_share))

    /**
     * Adds one tweets document dated minutesAgo minutes back, e.g. 180 gives now minus 10,800,000
     * ms. Extra fields go last in mapOf, so a repeated key would replace the base value.
     */
    private fun tweet(owner: String, content: String, minutesAgo: Int, to: List<String>, vararg fields: Pair<String, Any>) {
        FirebaseFirestore.getInstance().collection("tweets").add(mapOf("ownerId" to owner, "content" to content,
            "date" to Date(System.currentTimeMillis() - minutesAgo * 60_000L), "destinationUsersId" to to, *fields))
        // Idling lets the add finish before the next tweet or screen reads the collection.
        idle()
    }
}
