/*
 * Exercises the send-impact screen that MainActivity's fab1 button opens, running under
 * Robolectric with Firestore seeded in setUp. In that data, ana (signed up last) has bo and dan as
 * followers and owns one group holding dan and one empty group. Each test fills the screen through
 * its views (text, link, image, recipient rows), sends through the send helper, and reads the
 * tweets collection back with docs to check what was stored. send and pickImage handle the two
 * steps the views can't do alone under the test clock: clearing the fragment's double-tap guard
 * and answering the gallery request with a picture the test writes.
 */
package com.daldenia.impact.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.home.Home.docs
import com.daldenia.impact.home.Home.rows
import com.daldenia.impact.home.Home.typed
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.sendtweet.SendTweetFragment
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

/** Issue 8, job 5: sending an impact (text, link, image) to picked followers and groups. */
@RunWith(RobolectricTestRunner::class)
class SendTest {

    /**
     * setUp sets this, and the recreation test later replaces it with the recreated activity so
     * that type and send reach the live screen.
     */
    private lateinit var main: MainActivity
    /**
     * Ids returned by TestSupport.signUp. ana is signed up last, and the stored tweet's ownerId is
     * checked against it, so it is the sending account.
     */
    private lateinit var ana: String
    private lateinit var bo: String
    private lateinit var dan: String

    @get:Rule
    val fresh = Home.Fresh()

    @Before
    fun setUp() {
        dan = TestSupport.signUp("dan@mail.io", "dan")
        bo = TestSupport.signUp("bo@mail.io", "bo")
        ana = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima", "avatarThumbnail" to "")
        val db = FirebaseFirestore.getInstance()
        // bo's follow gets the later date (1 ms against 0 ms), and the expected recipient rows put
        // bo before dan.
        for ((follower, name) in listOf(bo to "bo", dan to "dan")) db.collection("followers").add(mapOf("followerId" to follower,
            "userId" to ana, "username" to name, "avatarThumbnail" to "", "date" to Date(if (name == "bo") 1L else 0L)))
        db.collection("user-groups").add(mapOf("uid" to "g1", "ownerId" to ana, "name" to "Family", "usersId" to listOf(dan)))
        // The expected rows in the first test leave out "Empty", so a group with no members is not
        // offered as a recipient.
        db.collection("user-groups").add(mapOf("uid" to "g2", "ownerId" to ana, "name" to "Empty", "usersId" to emptyList<String>()))
        // Settles the seeded writes before Home.main() builds the screen that reads them.
        idle()
        main = Home.main()
        main.findViewById<View>(R.id.fab1).performClick()
        idle()
    }

    @Test
    fun sendingStoresTheImageAndTheImpactForThePickedPeopleAndReturnsHome() {
        // The container that holds the send fragment; at the end of the test its childCount of 0
        // shows that the fragment is gone.
        val screen = main.findViewById<ViewGroup>(R.id.fragment_container)
        assertTrue(TestSupport.visibleTexts(screen).containsAll(listOf("Send an impact", "Ana Lima")))
        val recipients = main.findViewById<RecyclerView>(R.id.send_tweet_users_recyclerview)
        // Row order is All, the sender, groups, then followers. Row 2 is Family and row 3 is bo,
        // which the clicks below rely on.
        assertEquals(listOf(listOf("All"), listOf("ana"), listOf("Family"), listOf("bo"), listOf("dan")), rows(recipients))
        // Filtering with "B" leaves only "bo", so the match does not depend on case.
        type(R.id.send_tweet_find_user_edittext, "B")
        typed(200)
        assertEquals(listOf(listOf("bo")), rows(recipients))
        type(R.id.send_tweet_find_user_edittext, "")
        typed(200)
        assertEquals(5, recipients.childCount)

        type(R.id.send_tweet_edittext, "Look at this")
        // The counter shows the room left: "Look at this" is 12 characters, and 111 remain.
        assertEquals("111", main.findViewById<TextView>(R.id.send_tweet_count_free_symbols).text)
        // The link field is filled only after this toggle is clicked.
        main.findViewById<View>(R.id.send_tweet_link).performClick()
        type(R.id.send_tweet_link_edittext, "example.org")
        pickImage()
        // Picks Family (child 2), then bo (child 3). The stored destinationUsersId lists the
        // group's dan before bo.
        recipients.getChildAt(2).performClick()
        recipients.getChildAt(3).performClick()
        send()

        val tweet = docs("tweets").single()
        assertEquals(listOf(ana, "Look at this", "example.org", listOf(dan, bo)),
            listOf(tweet["ownerId"], tweet["content"], tweet["link"], tweet["destinationUsersId"]))
        val image = Uri.parse(tweet["imageUrl"] as String)
        // The whole storage path is encoded into the URI's last segment, so it is decoded before
        // the prefix check.
        assertTrue(image.toString(), Uri.decode(image.lastPathSegment).startsWith("Storage/impact-images/$ana-"))
        // A non-empty file shows that the picture's bytes were actually written, not only named.
        assertTrue(File(image.path!!).length() > 0)
        assertEquals("Your impact was sent!", ShadowToast.getTextOfLatestToast())
        // Lets the three-second delay after the toast pass, after which the pager is visible again
        // and the container is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pager).visibility)
        assertEquals(0, screen.childCount)
    }

    /** Issue 22: a recreated screen replayed the group tap, showing the group picked while nobody was. */
    @Test
    fun recreatedScreenShowsThePicksItSends() {
        // Builds its own controller instead of using Home.main(), because recreate() needs the
        // controller.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        controller.get().findViewById<View>(R.id.fab1).performClick()
        idle()
        controller.get().findViewById<RecyclerView>(R.id.send_tweet_users_recyclerview).getChildAt(2).performClick()
        // Destroys and rebuilds the activity; the send fragment is restored from saved state along
        // with its row picks.
        controller.recreate()
        main = controller.get()
        val recipients = main.findViewById<RecyclerView>(R.id.send_tweet_users_recyclerview)
        // Idles two seconds before each read, so that any rebinding of the row lands first. It
        // then returns the drawable resource the background was made from.
        val family = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); shadowOf(recipients.getChildAt(2).background).createdFromResId }
        assertEquals(R.drawable.background_sent_tweet_group_normal_border, family())
        recipients.getChildAt(2).performClick()
        assertEquals(R.drawable.background_sent_tweet_group_picked, family())
        type(R.id.send_tweet_edittext, "Hello")
        send()
        assertEquals(listOf(dan), docs("tweets").single()["destinationUsersId"])
    }

    /** Issue 22: backing out of the upload's dialog and leaving the screen still sends what was typed, without a crash. */
    @Test
    fun leavingWhileThePictureGoesUpStillSends() {
        type(R.id.send_tweet_edittext, "On my way")
        pickImage()
        main.findViewById<RecyclerView>(R.id.send_tweet_users_recyclerview).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as SendTweetFragment).lastClickTime = 0
        main.findViewById<View>(R.id.send_tweet_button).performClick()
        // The latest dialog is the one the send click opened while the picture uploads.
        ShadowDialog.getLatestDialog().cancel()
        main.onBackPressed()
        // Only here does the pending work run, after the screen was left. The tweet must still be
        // stored with the typed text and bo as recipient.
        idle()
        assertEquals(listOf("On my way", listOf(bo)), docs("tweets").single().let { listOf(it["content"], it["destinationUsersId"]) })
    }

    /**
     * setText fires the field's text watchers the same way typing does.
     */
    private fun type(field: Int, text: String) = main.findViewById<EditText>(field).setText(text)

    /** Sends once the last snackbar has gone; the double-tap guard reads the wall clock, so its last tap is forgotten. */
    private fun send() {
        // Two seconds let the last snackbar leave before the button is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as SendTweetFragment).lastClickTime = 0
        main.findViewById<View>(R.id.send_tweet_button).performClick()
        idle()
    }

    /** The gallery can't answer here: the picker's request is answered with a picture the test writes. */
    private fun pickImage() {
        // Granted up front so that no permission prompt stands between the image click and the
        // picker request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.findViewById<View>(R.id.image).performClick()
        idle()
        // The request the image click made; its intent routes the faked result back to the same
        // caller.
        val picker = shadowOf(main).nextStartedActivityForResult
        val picture = File(main.cacheDir, "beach.png")
        // A 40 by 30 PNG at quality 100, which gives the upload a real, non-empty file.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Waits for every live thread whose class lives under the com.kbeanie package, which
        // handle the picked file off the main looper, before idling.
        Thread.getAllStackTraces().keys.filter { it.javaClass.name.startsWith("com.kbeanie") }.forEach { it.join() }
        idle()
    }
}
