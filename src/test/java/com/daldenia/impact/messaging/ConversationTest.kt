/*
 * Drives MessageActivity against Firestore, the Realtime Database and Storage, checking what each
 * action writes. It covers first messages, emoji rain, wizzes, GIFs, photos, requests, reports,
 * mute options and deletion. setUp signs up bob, cat, dan and eve, then me last; every
 * MessageActivity built by open is kept in opened so that closeScreens tears it down after the
 * test. openChat seeds a chat with bob containing his "hi", and partnerSends adds further messages
 * from bob. holdSend fakes a timed press on the send button by rewriting MessageInput's press
 * time, because the input measures holds on the wall clock. Read-back goes through the shared doc,
 * docs, rtdb and messages helpers.
 */
package com.daldenia.impact.messaging

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.chatkit.messages.MessageInput
import com.daldenia.impact.di.Injector
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessage
import com.daldenia.impact.ui.screens.main.impact.DisplayImageMessageConfirmation
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import com.google.firebase.Timestamp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.luolc.emojirain.EmojiRainLayout
import com.suke.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.Date

/** Issue 10, jobs 2-5: a conversation (MessageActivity + MessageFragment). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the emoji rain draws the emoji's text into a bitmap
class ConversationTest {

    /**
     * Every controller that open() builds. A test that destroys one itself removes it first, so it
     * isn't torn down twice.
     */
    private val opened = ArrayList<ActivityController<*>>()
    private lateinit var me: String
    private lateinit var bob: String
    /**
     * Destructured by position and indexed ([2] is eve), so the order matters.
     */
    private lateinit var others: List<String> // cat, dan, eve
    /**
     * The %d is filled with 1 to 3. The same number is the wizz's level, both in received messages
     * and in sent ones.
     */
    private val wizz = "https://wizz-assets.example/wp-content/uploads/2019/09/%d-Tblanc.png"

    @Before
    fun setUp() {
        Injector.clearTweetComponent()
        // Every media file reports a 1000 ms duration and no preparation delay, so the app's
        // sounds can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) } // the device plays the app's sounds
        bob = TestSupport.signUp("bob@mail.io", "bob", "avatar" to "", "avatarThumbnail" to "")
        others = listOf("cat", "dan", "eve").map { TestSupport.signUp("$it@mail.io", it, "avatar" to "") }
        me = TestSupport.signUp("ann@mail.io", "ann", "avatar" to "")
    }

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() } // unregisters the fragments from EventBus

    @Test
    fun firstMessageCreatesAPendingChatLaterOnesGoToItAndAnEmojiMakesItRain() {
        val screen = open(Intent().putExtra("userId", bob))
        assertTrue(TestSupport.screenTexts(screen).contains("@bob"))
        // An empty message creates no chat document.
        send(screen, "")
        assertEquals(0, docs("chats").size)
        send(screen, "hello")
        val (chatId, chat) = docs("chats").entries.single()
        assertEquals(listOf(true, listOf(me, bob).sorted()), listOf(chat["isPendingApproval"], chat["users"]))
        // The partner's read flag is false after the first message.
        assertEquals(false, rtdb("chatsPerUser-hasReadLastMessage/$bob/$chatId"))

        var drops = 0
        // Counts children added to the rain layout, which is how the falling emoji are detected.
        screen.findViewById<EmojiRainLayout>(R.id.emojiRain).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { drops++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        send(screen, SMILE)
        assertTrue(drops > 0)
        assertEquals(SMILE, doc("chats/$chatId")["lastMessage"])
        assertEquals(listOf("hello", SMILE), messages(chatId).map { it["message"] })
        assertTrue(TestSupport.screenTexts(screen).containsAll(listOf("hello", SMILE)))
    }

    @Test
    fun wizzesOfThreeLengthsAGifAndAPhotoAreSentAndAReceivedWizzVibrates() {
        val screen = openChat("c1", pending = false)
        partnerSends("c1", "imagePath" to wizz.format(2))
        // A received wizz of level 2 vibrates for 2000 ms, and level 3 for 3000 ms in a later
        // test: 1000 ms per level.
        assertEquals(2000L, vibrator().milliseconds)
        // Hold lengths map to levels: 500 ms sends level 1, 1600 ms level 2 and 2650 ms level 3. A
        // later test shows that 3500 ms sends nothing.
        for ((hold, n) in listOf(500L to 1, 1600L to 2, 2650L to 3)) {
            holdSend(screen, hold)
            assertEquals(listOf(wizz.format(n), true), messages("c1").last().let { listOf(it["imagePath"], it["isWizz"]) })
        }
        assertEquals("wizz", doc("chats/c1")["lastMessage"])

        screen.click(R.id.giphyButton)
        val giphy = latestDialog() as AlertDialog
        // The GIF dialog's field is found by a depth-first search. The typed id becomes part of
        // the stored giphy URL.
        editText(giphy.window!!.decorView)!!.setText("xY12")
        giphy.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://media.giphy.com/media/xY12/giphy.gif", messages("c1").last()["imagePath"])
        assertEquals("image", doc("chats/c1")["lastMessage"])

        shadowOf(screen.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.click(R.id.attachmentButton)
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).nextStartedActivityForResult.intent.action)
        // The gallery is the device's: the confirmation screen gets the picture the picker hands on.
        val photo = File(screen.cacheDir, "picked.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The confirmation screen is built by the test from the extras the picker flow would pass,
        // and its result is fed back under request code 10.
        val confirm = Robolectric.buildActivity(DisplayImageMessageConfirmation::class.java, Intent()
            .putExtra("queryUri", Uri.fromFile(photo).toString()).putExtra("originalPath", photo.path)).setup().get()
        confirm.click(R.id.ok)
        shadowOf(screen).callOnActivityResult(10, Activity.RESULT_OK, shadowOf(confirm).resultIntent)
        idle()
        val path = messages("c1").last()["imagePath"].toString()
        // The stored name is the chat id, then the sorted user ids joined by "-", then digits,
        // then ".png".
        assertTrue(path, path.matches(Regex("c1/${listOf(me, bob).sorted().joinToString("-")}-\\d+\\.png")))
        assertEquals(listOf(false, "image"), listOf(messages("c1").last()["isWizz"], doc("chats/c1")["lastMessage"]))
        var stored = false
        // The success listener runs only if the file exists under chat-images at that path.
        FirebaseStorage.getInstance().getReference("chat-images").child(path).downloadUrl.addOnSuccessListener { stored = true }
        idle()
        assertTrue(stored)
        // Position 0 holds the newest message, the photo just sent.
        screen.findViewById<RecyclerView>(R.id.messagesList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(path, started(screen, DisplayImageMessage::class.java).getStringExtra("image"))
    }

    @Test
    fun aRequestIsAcceptedOrDeclinedAndThePartnerIsReported() {
        // The report reads the reporter's email from this private document.
        db.document("users-private/$me").set(mapOf("email" to "ann@mail.io"))
        val accepted = openChat("c1", pending = true)
        // While the chat is pending, the request bar shows and the input is hidden; allowing it
        // swaps the two.
        assertEquals(listOf(View.VISIBLE, View.GONE), bars(accepted))
        accepted.click(R.id.allow)
        assertEquals(false, doc("chats/c1")["isPendingApproval"])
        assertEquals(listOf(View.GONE, View.VISIBLE), bars(accepted))

        accepted.click(R.id.fragmentReport)
        latestDialog().click(R.id.dialog_report_button)
        val report = latestDialog()
        // The report dialog uses the create-group layout's field and button ids.
        report.findViewById<EditText>(R.id.dialog_create_group_edittext).setText("spam")
        report.click(R.id.dialog_create_group_button)
        val stored = docs("users-reported").values.single()
        assertEquals(listOf("ann@mail.io", me, "spam", bob), listOf("reporterEmail", "reporterId", "message", "userReportedId").map { stored[it] })

        val declined = openChat("c2", pending = true)
        declined.click(R.id.decline)
        assertTrue(declined.isFinishing)
        assertEquals(true, doc("chats/c2")["isArchived"])
        // Declining archives the chat and marks it read for both users in the Realtime Database.
        assertEquals(listOf(true, true), listOf(me, bob).map { rtdb("chatsPerUser-hasReadLastMessage/$it/c2") })
    }

    @Test
    fun chatOptionsMuteTurnWizzOffAndDeleteTheConversation() {
        val screen = openChat("c1", pending = false)
        // Clicking lays the sheet out, and only then do its switches report changes.
        screen.click(R.id.fragmentReport) // lays the sheet out: its switches report changes once laid out
        val sheet = latestDialog()
        assertTrue(TestSupport.visibleTexts(sheet.window!!.decorView).contains("bob"))
        sheet.findViewById<SwitchButton>(R.id.mute_toggle).isChecked = true
        sheet.findViewById<SwitchButton>(R.id.mute_wizz).isChecked = true
        idle()
        // Muting adds me to usersWhoHaveMuted; turning wizz off sets partnerWizzDisabled, after
        // which bob's wizz does not vibrate.
        assertEquals(listOf(listOf(me), true), listOf(doc("chats/c1")["usersWhoHaveMuted"], doc("chats/c1")["partnerWizzDisabled"]))
        partnerSends("c1", "imagePath" to wizz.format(1))
        assertFalse(vibrator().isVibrating)

        sheet.click(R.id.supprimer_conversation_textview)
        latestDialog().click(R.id.dialog_accept_button)
        assertTrue(screen.isFinishing)
        assertEquals(true, doc("chats/c1")["isArchived"])
        assertEquals(listOf(true, true), listOf(me, bob).map { rtdb("chatsPerUser-hasReadLastMessage/$it/c1") })
    }

    @Test
    fun aFirstMessageNeedsApprovalOnlyBetweenStrangers() {
        val (cat, dan) = others
        // cat follows me, and dan shares an archived earlier chat with me. Neither new chat is
        // expected to be pending.
        db.collection("followers").add(mapOf("followerId" to cat, "userId" to me, "date" to Date()))
        chat("old", me, dan, "bye", dan, pending = false, archived = true)
        for (partner in listOf(cat, dan)) send(open(Intent().putExtra("userId", partner)), "hi")
        // The archived "old" chat is filtered out, leaving the two created here.
        val created = docs("chats").values.filter { it["isArchived"] == false }
        assertEquals(mapOf(cat to false, dan to false), created.associate { (it["users"] as List<*>).first { u -> u != me } to it["isPendingApproval"] })
    }

    @Test
    fun onlyAnUnreadWizzVibratesOnOpeningAndAnOverlongHoldOrAMissingChatSendsNothing() {
        chat("read", me, bob, "wizz", bob, pending = false)
        partnerSends("read", "imagePath" to wizz.format(1))
        // Marked read before opening, so the stored wizz does not vibrate. The "unread" chat below
        // is marked false and vibrates for 3000 ms.
        FirebaseDatabase.getInstance().reference.child("chatsPerUser-hasReadLastMessage/$me/read").setValue(true)
        open(Intent().putExtra("chatId", "read"))
        assertFalse(vibrator().isVibrating)
        chat("unread", me, bob, "wizz", bob, pending = false)
        partnerSends("unread", "imagePath" to wizz.format(3))
        FirebaseDatabase.getInstance().reference.child("chatsPerUser-hasReadLastMessage/$me/unread").setValue(false)
        val screen = open(Intent().putExtra("chatId", "unread"))
        assertEquals(3000L, vibrator().milliseconds)

        // A 3500 ms hold sends nothing, so "unread" still holds only bob's wizz.
        holdSend(screen, 3500)
        // A wizz to eve, with whom no chat exists, creates no chat: only "read" and "unread"
        // remain.
        holdSend(open(Intent().putExtra("userId", others[2])), 500)
        assertEquals(1, messages("unread").size)
        assertEquals(2, docs("chats").size)
    }

    @Test
    fun aClosedChatNoLongerBuzzesAndACancelledHoldFreesTheInput() {
        // c1 is finished and destroyed before bob's wizz arrives there, so no vibration is
        // expected.
        openChat("c1", pending = false).finish() // the user leaves the chat
        opened.removeAt(0).pause().stop().destroy()
        val screen = openChat("c2", pending = false)
        partnerSends("c1", "imagePath" to wizz.format(2))
        assertFalse(vibrator().isVibrating)

        val button = screen.findViewById<View>(R.id.messageSendButton)
        // A press that ends in cancel must leave the input, attachment and GIF buttons enabled and
        // send nothing to c2.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
            idle()
        }
        assertEquals(listOf(true, true, true), listOf(R.id.messageInput, R.id.attachmentButton, R.id.giphyButton).map { screen.findViewById<View>(it).isEnabled })
        assertEquals(1, messages("c2").size)
    }

    private fun open(intent: Intent): MessageActivity =
        Robolectric.buildActivity(MessageActivity::class.java, intent).setup().also { opened.add(it); idle() }.get()

    /** Opens chat [id] with bob from the inbox, as ChatFragment does; bob's "hi" is already in it. */
    private fun openChat(id: String, pending: Boolean): MessageActivity {
        chat(id, me, bob, "hi", bob, pending)
        partnerSends(id, "message" to "hi")
        // The same extras the inbox passes when it opens a chat.
        return open(Intent().putExtra("chatId", id).putExtra("iscomingFromChat", true).putExtra("ownerId", bob))
    }

    private fun partnerSends(chatId: String, vararg fields: Pair<String, Any>) {
        // Extra fields come after the defaults, so a field with the same key replaces the default.
        db.collection("chats/$chatId/messages").add(mapOf("senderId" to bob, "sentAt" to Date(), *fields))
        idle()
    }

    private fun send(screen: MessageActivity, text: String) {
        screen.findViewById<EditText>(R.id.messageInput).setText(text)
        screen.click(R.id.messageSendButton)
    }

    /** Holds the send button of the empty field for [millis] (MessageInput times it on the wall clock: its press time is set back). */
    private fun holdSend(screen: MessageActivity, millis: Long) {
        val button = screen.findViewById<View>(R.id.messageSendButton)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle()
        // Sets the press time back by millis between down and up, so the up event measures a hold
        // of exactly millis. The view must be a MessageInput, or setLong throws.
        MessageInput::class.java.getDeclaredField("lastDown").apply { isAccessible = true }
            .setLong(screen.findViewById(R.id.inputMessage), System.currentTimeMillis() - millis)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    /** Visibility of the request bar (allow/decline) and of the message input. */
    private fun bars(screen: MessageActivity) = listOf(R.id.request, R.id.inputMessage).map { screen.findViewById<View>(it).visibility }

    /**
     * The shadow records the last requested vibration length in milliseconds.
     */
    private fun vibrator() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java))

    /**
     * Depth-first search for the first EditText under a view; returns null if there is none.
     */
    private fun editText(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { editText(g.getChildAt(it)) }.firstOrNull() }

    /**
     * Sorted by send time, because the query order isn't relied on. Firestore returns the stored
     * Date as a Timestamp, hence the cast.
     */
    private fun messages(chatId: String) = docs("chats/$chatId/messages").values.sortedBy { (it["sentAt"] as Timestamp).toDate() }

    private companion object {
        /**
         * Sent as text, then expected back as lastMessage, in the stored messages and on screen.
         */
        const val SMILE = "\uD83D\uDE00"
    }
}
