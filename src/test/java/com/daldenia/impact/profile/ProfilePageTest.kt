/*
 * Drives the HomeProfile activity under Robolectric and checks, for each button, what it writes to
 * Firestore, which activity it starts and which EventBus message it posts. Native graphics mode
 * lets the drawn share card be decoded back into pixels. Each test signs users up through
 * TestSupport; as the follow assertions show, the last user signed up is the one acting on the
 * page. The page is opened through open, and every click goes through Profiles.click, which idles
 * the main looper so Firebase callbacks have landed before anything is asserted. An Events
 * subscriber records what the page posts and is unregistered after every test.
 */
package com.daldenia.impact.profile

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.profile.Profiles.afterWorkerThreads
import com.daldenia.impact.profile.Profiles.click
import com.daldenia.impact.profile.Profiles.documents
import com.daldenia.impact.profile.Profiles.next
import com.daldenia.impact.profile.Profiles.redPng
import com.daldenia.impact.profile.Profiles.visibility
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import com.daldenia.impact.ui.screens.main.myprofile.DisplayImageAndShare
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.daldenia.impact.ui.screens.main.myprofile.SettingProfile
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 9, jobs 1-3: the profile page, sharing it and its "…" menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilePageTest {

    /** Collects the EventBus messages the profile posts to MainActivity. */
    class Events {
        /**
         * Filled in post order; tests compare the whole list, so an unexpected extra message fails
         * them.
         */
        val seen = mutableListOf<String>()
        /**
         * EventBus finds this by its annotation and its MyCustomEvent parameter; with the default
         * posting thread mode it runs inside the click, so seen is current once the click returns.
         */
        @Subscribe fun on(event: MyCustomEvent) { seen += event.data }
    }

    /**
     * JUnit builds a new instance for each test, so every test registers a fresh, empty subscriber
     * before any page is opened.
     */
    private val events = Events().also { EventBus.getDefault().register(it) }

    /**
     * Runs even when a test fails; otherwise the default bus would keep earlier tests'
     * subscribers, and they would go on receiving messages.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(events)

    @Test
    fun profilePageShowsTheUserFollowsUnfollowsChatsAndGoesBack() {
        // The page must show each of these fields; the username is expected as "@ana " with a
        // trailing space.
        val ana = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima", "location" to "Lisbon",
            "biography" to "Painter", "website" to "ana.art", "isCertified" to true, "instagram" to "ana.paints")
        // Signed up last, so it is the visitor: its id appears as followerId below.
        val bo = TestSupport.signUp("bo@mail.io", "bo", "name" to "Bo Berg")
        // The counters are in the Realtime Database, not Firestore, and are written before open so
        // that the first read gets 12 and 3.
        val counters = FirebaseDatabase.getInstance().reference.child("counters")
        counters.child("totalFollowers").child(ana).setValue(12L)
        counters.child("totalFollowing").child(ana).setValue(3L)
        val profile = open(ana)
        val texts = TestSupport.screenTexts(profile)
        // The screen texts serve as the failure message, so a miss shows what was actually drawn.
        assertTrue(texts.toString(), texts.containsAll(listOf("@ana ", "Ana Lima", "Lisbon", "Painter", "ana.art",
            "Certified account", "12", "3", "Follow")))

        // single() fails on zero or several documents, so the tap must write exactly one follow
        // and one notification.
        click(profile, R.id.btnFollowLinear)
        val follow = documents("followers").single()
        assertEquals(listOf(bo, ana, "bo", "Bo Berg"), listOf(follow["followerId"], follow["userId"], follow["username"], follow["name"]))
        val notification = documents("notifications").single()
        assertEquals(listOf("new-follower", bo, ana), listOf(notification["action"], notification["fromUserId"], notification["userId"]))
        assertEquals("Following", profile.findViewById<TextView>(R.id.btnFollow).text)
        // Issue 14: the count is the followers documents', kept by the server-side function's stand-in.
        assertEquals("1", profile.findViewById<TextView>(R.id.followers).text)

        // A second tap only asks for confirmation; the follow is removed just by the positive
        // button.
        click(profile, R.id.btnFollowLinear)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the delete and the listeners it triggers run before the count is read.
        idle()
        assertTrue(documents("followers").isEmpty())
        assertEquals("Follow", profile.findViewById<TextView>(R.id.btnFollow).text)
        // The count goes down to 0 on deletion as well, instead of returning to the seeded 12.
        assertEquals("0", profile.findViewById<TextView>(R.id.followers).text)

        // Chat opens MessageActivity for the profile's owner, not for the visitor.
        click(profile, R.id.btnChatLinear)
        val chat = shadowOf(profile).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, chat.component!!.className)
        assertEquals(ana, chat.getStringExtra("userId"))
        click(profile, R.id.instagram)
        // The stored Instagram handle is appended to the app's _u path.
        assertEquals(Uri.parse("http://instagram.com/_u/ana.paints"), shadowOf(profile).nextStartedActivity.data)

        // Back posts "finish" for MainActivity and also finishes the profile itself.
        click(profile, R.id.fragmentHomeBack)
        assertEquals(listOf("finish"), events.seen)
        assertTrue(profile.isFinishing)
    }

    @Test
    fun ownProfileOffersEditFollowersFollowingAndTheSpotlightOnce() {
        TestSupport.signUp("cy@mail.io", "cy")
        // A null userId opens the signed-in user's own page.
        val profile = open()
        // Follow and Chat make no sense on one's own page, so both are GONE rather than merely
        // invisible.
        assertEquals(listOf(View.GONE, View.GONE), visibility(profile, R.id.btnFollow, R.id.btnChat))
        val spotlight = "Change your name, bio and insert a link"
        assertTrue(TestSupport.screenTexts(profile).contains(spotlight))
        // A second page instance no longer shows the hint, so whether it was seen outlives the
        // first activity.
        assertFalse(TestSupport.screenTexts(open()).contains(spotlight))

        click(profile, R.id.btneditprofile)
        assertEquals(SettingProfile::class.java.name, next(profile))
        click(profile, R.id.subscribers_layout)
        assertEquals(SubscribersActivity::class.java.name, next(profile))
        val menu = openMenu(profile)
        // On one's own page the menu hides Block and the button that the menu test uses for
        // reporting.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.dialog_block_button, R.id.dialog_unfollow_button).map { menu.findViewById<View>(it)!!.visibility })
        menu.dismiss()
        // Subscriptions starts no activity here; it asks MainActivity over EventBus to switch
        // screens and closes the profile.
        click(profile, R.id.subscriptions_layout)
        assertEquals(listOf("subscribers"), events.seen)
        assertTrue(profile.isFinishing)
    }

    @Test
    fun followingAnAdultAccountWaitsForTheConfirmAndFollowsOnce() {
        val ana = TestSupport.signUp("ana@mail.io", "ana", "adultAccount" to true)
        TestSupport.signUp("bo@mail.io", "bo")
        val profile = open(ana)
        // For an adult account the first tap only opens a warning; nothing is written yet.
        click(profile, R.id.btnFollowLinear)
        assertTrue(documents("followers").isEmpty())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        // Calls the follow action once more after confirming; the counts below stay at 1, so
        // repeating it adds no second follow or notification.
        profile.abonner()
        idle()
        assertEquals(1, documents("followers").size)
        assertEquals(1, documents("notifications").size)
    }

    @Test
    fun sharingWritesTheCardWithTheAvatarAndSharesOrKeepsIt() {
        // A 100 by 100 red PNG serves as the avatar, so its circle on the card must come out red.
        TestSupport.signUp("ana@mail.io", "ana", "avatar" to redPng("avatar.png", 100, 100).path)
        val profile = open()
        click(profile, R.id.btnShare)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 0 draws the card on a worker thread; afterWorkerThreads joins that thread and
        // returns the next started activity, and the !! fails the test if none was started.
        val started = afterWorkerThreads(profile) { list.performItemClick(list.adapter.getView(0, null, list), 0, 0) }!!
        assertEquals(DisplayImageAndShare::class.java.name, started.component!!.className)
        // The card's URI travels as a string extra.
        val uri = Uri.parse(started.getStringExtra("uri"))
        assertRedAvatarCard(uri)

        // Opened with the very intent the profile started, just as the system would.
        val share = Robolectric.buildActivity(DisplayImageAndShare::class.java, started).setup().get()
        click(share, R.id.share)
        // Share starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND.
        val send = shadowOf(share).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/jpeg", uri), listOf(send.action, send.type, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))
        // Download confirms with a toast and closes the viewer.
        click(share, R.id.download)
        assertEquals("Picture downloaded", ShadowToast.getTextOfLatestToast())
        assertTrue(share.isFinishing)
    }

    @Test
    fun menuCopiesTheLinkBlocksUnblocksAndReports() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        val bo = TestSupport.signUp("bo@mail.io", "bo")
        val store = FirebaseFirestore.getInstance()
        // Sorting makes the key the same whichever user comes first; the page has to build chat
        // and block keys the same way for the assertions below to match.
        val key = listOf(ana, bo).sorted().joinToString("-")
        // Mutual follows and an open chat, so the block has something to remove and to archive.
        store.collection("followers").add(mapOf("followerId" to bo, "userId" to ana))
        store.collection("followers").add(mapOf("followerId" to ana, "userId" to bo))
        store.collection("chats").add(mapOf("usersConcatenated" to key, "isArchived" to false))
        val profile = open(ana)

        openMenu(profile).findViewById<View>(R.id.dialog_copy_link_button)!!.performClick()
        val clipboard = profile.getSystemService(ClipboardManager::class.java)
        assertEquals("https://profiles.example/ana", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
            .contains("The link to the profile of ana is in your clipboard."))

        // Block asks for confirmation first; the gradient button confirms.
        openMenu(profile).findViewById<View>(R.id.dialog_block_button)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        val block = documents("users-blocked").single()
        // usersBlocked lists the blocked user under the pair's sorted key.
        assertEquals(listOf(key, listOf(ana)), listOf(block["usersConcatenated"], block["usersBlocked"]))
        // Both follow directions are deleted.
        assertTrue(documents("followers").isEmpty())
        assertEquals(true, documents("chats").single()["isArchived"])
        // This record holds the blocker's id.
        assertEquals(bo, documents("blocked-notifications").single()["usersBlocked"])
        // The follow button turns into Unblock, and chat is hidden.
        assertEquals("Unblock", profile.findViewById<TextView>(R.id.btnFollow).text)
        assertEquals(listOf(View.GONE), visibility(profile, R.id.btnChat))

        // Switches to the blocked user to see the block from the other side.
        signIn("ana@mail.io")
        val blockedView = open(bo)
        // The blocked user cannot follow or chat; INVISIBLE keeps the buttons' space in the
        // layout.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), visibility(blockedView, R.id.btnFollowLinear, R.id.btnChatLinear))
        // Signs back in as the blocker before using the first page again, because its actions run
        // as whoever is signed in.
        signIn("bo@mail.io")

        // Unblock empties usersBlocked but keeps the document, so single() still finds it.
        click(profile, R.id.btnFollowLinear)
        assertEquals(emptyList<String>(), documents("users-blocked").single()["usersBlocked"])
        assertEquals("Follow", profile.findViewById<TextView>(R.id.btnFollow).text)

        // On another's page this menu button opens the report form.
        openMenu(profile).findViewById<View>(R.id.dialog_unfollow_button)!!.performClick()
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("spam links")
        report.findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        val reported = documents("users-reported").single()
        // The report stores reporter, typed text and reported user.
        assertEquals(listOf(bo, "spam links", ana), listOf(reported["reporterId"], reported["message"], reported["userReportedId"]))
    }

    @Test
    fun menuSharesTheCardToAnInstagramStoryOnceStorageIsGranted() {
        TestSupport.signUp("ana@mail.io", "ana", "avatar" to redPng("avatar.png", 100, 100).path)
        val app = RuntimeEnvironment.getApplication()
        // Storage is granted in advance, so the menu can go straight on without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Installs an activity that accepts the story action for image/jpeg, so the share intent
        // resolves to something.
        val story = ComponentName("com.instagram.android", "com.instagram.android.StoryShare")
        shadowOf(app.packageManager).addActivityIfNotPresent(story)
        shadowOf(app.packageManager).addIntentFilterForActivity(story,
            IntentFilter("com.instagram.share.ADD_TO_STORY").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/jpeg") })
        val profile = open()
        val menu = openMenu(profile)
        val started = afterWorkerThreads(profile) { menu.findViewById<View>(R.id.dialog_share_instagram_button)!!.performClick() }!!
        // The menu is dismissed before the card is shared.
        assertFalse(menu.isShowing)
        assertEquals(listOf("com.instagram.share.ADD_TO_STORY", "image/jpeg"), listOf(started.action, started.type))
        // Without this grant the receiving app could not read the FileProvider URI.
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertRedAvatarCard(started.data!!)
    }

    @Test
    fun aDeletedAccountsProfileOpensAndItsButtonsDoNothing() {
        TestSupport.signUp("bo@mail.io", "bo")
        // An id with no user behind it; the page must still open.
        val profile = open("deleted-account")
        click(profile, R.id.btnFollowLinear)
        click(profile, R.id.btnChatLinear)
        click(profile, R.id.btnShare)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // assertNull: share starts nothing for a missing account.
        assertNull(afterWorkerThreads(profile) { list.performItemClick(list.adapter.getView(0, null, list), 0, 0) })
        assertTrue(documents("followers").isEmpty())
    }

    @Test
    fun sharingAProfileWithoutAnAvatarDoesNotCrash() {
        TestSupport.signUp("ana@mail.io", "ana")
        // Exceptions on worker threads do not fail a JUnit test by themselves, so the default
        // handler collects them instead.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val profile = open()
            click(profile, R.id.btnShare)
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            assertNull(afterWorkerThreads(profile) { list.performItemClick(list.adapter.getView(0, null, list), 0, 0) })
        } finally {
            // Restored in finally so that later tests keep the usual handler even if an assertion
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun aClosedProfileNoLongerFollowsItsCounters() {
        val ana = TestSupport.signUp("ana@mail.io", "ana")
        TestSupport.signUp("bo@mail.io", "bo")
        val counters = FirebaseDatabase.getInstance().reference.child("counters")
        // The controller is kept so that the lifecycle can be driven to destroy below.
        val screen = Robolectric.buildActivity(HomeProfile::class.java, Intent().putExtra("userId", ana)).setup()
        idle()
        // Written after open, so that 4 proves a live listener and not the first read.
        counters.child("totalFollowing").child(ana).setValue(4L)
        idle()
        val following = screen.get().findViewById<TextView>(R.id.following)
        assertEquals("4", following.text)
        // The TextView is still held after destroy; it staying at 4 shows the listener was
        // removed.
        screen.pause().stop().destroy()
        counters.child("totalFollowing").child(ana).setValue(5L)
        idle()
        assertEquals("4", following.text)
    }

    private fun open(userId: String? = null): HomeProfile {
        // A null id is still put as an extra; setup runs create, start and resume, and idling then
        // lets Firebase callbacks fill the page.
        val profile = Robolectric.buildActivity(HomeProfile::class.java, Intent().putExtra("userId", userId)).setup().get()
        idle()
        return profile
    }

    private fun openMenu(profile: HomeProfile): AlertDialog {
        // fragmentReport is the "…" button; the menu it opens is the latest dialog.
        click(profile, R.id.fragmentReport)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun signIn(email: String) {
        // The password must match the one TestSupport used at sign-up.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret123")
        idle()
    }



    /** The shared card is Downloads/impact-ana.jpg, under the FileProvider [uri]; the red avatar circle is drawn at its centre. */
    private fun assertRedAvatarCard(uri: Uri) {
        // A fixed name in the public Downloads directory, so each card run overwrites the same
        // file.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "impact-ana.jpg")
        // Authority and file must map to exactly the URI the page handed out.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.daldenia.impact.fileprovider", file), uri)
        val centre = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(360, 450)
        // JPEG is lossy, so thresholds are used instead of exact red; the pixel's hex value is the
        // failure message.
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) < 60)
    }
}
