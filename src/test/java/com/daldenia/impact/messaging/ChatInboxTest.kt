/*
 * Checks the conversation list in two places: MainActivity's messaging tab (tab 1), which swaps
 * between inbox and requests with one button, and ChatActivity's Inbox and Requests pages. setUp
 * signs up bob, cat and then me, and each test seeds chats with the shared chat fixture before
 * building the activity. Assertions read the texts of the attached rows of dialogsList, so they
 * only see what the list has actually bound.
 */
package com.daldenia.impact.messaging

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.di.Injector
import com.daldenia.impact.profile.Profiles
import com.daldenia.impact.stories.StoriesFixture
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatActivity
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatFragment
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatRequestFragment
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.google.android.material.tabs.TabLayout
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Issue 10, job 1: the chat inbox (messaging tab) and ChatActivity's Inbox/Requests tabs. */
@RunWith(RobolectricTestRunner::class)
class ChatInboxTest {

    /**
     * me is signed up last and takes part in every seeded chat; its users document holds the
     * refusesMessages flag the switch edits.
     */
    private lateinit var me: String
    private lateinit var bob: String
    private lateinit var cat: String

    @Before
    fun setUp() {
        Injector.clearTweetComponent()
        bob = TestSupport.signUp("bob@mail.io", "bob")
        cat = TestSupport.signUp("cat@mail.io", "cat")
        // refusesMessages starts false; the first test expects it to become true once the switch
        // is unchecked.
        me = TestSupport.signUp("ann@mail.io", "ann", "refusesMessages" to false)
    }

    @Test
    fun inboxListsMyChatsTogglesToRequestsSavesTheSwitchAndOpensAChat() {
        // c1 is accepted, c2 is pending with cat's message last, and c3 is archived. Only c1 is
        // expected in the inbox and only c2 in requests, so archived chats appear in neither.
        chat("c1", me, bob, "see you", me, pending = false, date = Date(2000))
        chat("c2", me, cat, "hello?", cat, pending = true, date = Date(3000))
        chat("c3", me, bob, "old", me, pending = false, archived = true)
        // Gives bob's avatar a real 8 by 8 file, so the row's avatar image gets a drawable that
        // waitFor can detect.
        db.document("users/$bob").update("avatarThumbnail", Profiles.redPng("bob.png", 8, 8).path)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.dialogsList)
        assertEquals(listOf("see you"), lastMessages(list))
        // Issue 15: a row shows its partner, a request its sender.
        assertEquals(listOf("bob"), texts(list, R.id.dialogName))
        StoriesFixture.waitFor { list.getChildAt(0).findViewById<ImageView>(R.id.dialogAvatar).drawable != null }

        // The same button toggles both ways. While requests are shown, its label reads
        // back_to_inbox.
        main.click(R.id.requestButton)
        assertEquals(listOf("hello?"), lastMessages(list))
        assertEquals(listOf("cat"), texts(list, R.id.dialogName))
        assertEquals(main.getString(R.string.back_to_inbox), main.findViewById<TextView>(R.id.requestText).text)
        main.click(R.id.requestButton)
        assertEquals(listOf("see you"), lastMessages(list))

        main.findViewById<SwitchButton>(R.id.switchButton).isChecked = false
        idle()
        assertEquals(true, doc("users/$me")["refusesMessages"])

        list.getChildAt(0).performClick()
        assertEquals("c1", started(main, MessageActivity::class.java).getStringExtra("chatId"))
        main.showChatFragment()
        // Reached through showChatFragment directly, not through a click.
        started(main, ChatActivity::class.java) // throws unless the main screen starts ChatActivity
    }

    @Test
    fun chatActivityTabsListInboxAndRequestsAndFollowAcceptedAndArchivedChats() {
        // c1 is pending but its last message is mine. The assertions below place it under Inbox,
        // not Requests.
        chat("c1", me, bob, "sent by me", me, pending = true)
        chat("c2", me, cat, "knock knock", cat, pending = true)
        val chats = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        idle()
        val requestsTab = chats.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!
        assertEquals(listOf("sent by me"), lastMessages(page<ChatFragment>(chats)))
        assertEquals(listOf("knock knock"), lastMessages(page<ChatRequestFragment>(chats)))
        // The tab label carries the count of requests; with none left it drops to plain
        // "Requests".
        assertEquals("Requests (1)", requestsTab.text)

        // Accepting c2 moves it to Inbox, and archiving c1 removes it from both pages.
        db.document("chats/c2").update("isPendingApproval", false)
        db.document("chats/c1").update("isArchived", true)
        idle()
        assertEquals(listOf("knock knock"), lastMessages(page<ChatFragment>(chats)))
        assertEquals(listOf<String>(), lastMessages(page<ChatRequestFragment>(chats)))
        assertEquals("Requests", requestsTab.text)
        page<ChatFragment>(chats).click(R.id.profile)
        assertEquals(me, started(chats, HomeProfile::class.java).getStringExtra("userId"))
    }

    @Test
    fun comingBackToTheAppShowsTheInboxUnderItsOwnLabel() {
        chat("c1", me, bob, "see you", me, pending = false)
        chat("c2", me, cat, "hello?", cat, pending = true)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        idle()
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.dialogsList)
        main.click(R.id.requestButton)
        // Walks the lifecycle as leaving and returning would. Afterwards the list is back on the
        // inbox, even though requests were showing before.
        screen.pause().stop().restart().start().resume() // the user leaves the app and comes back
        idle()
        assertEquals(listOf("see you"), lastMessages(list))
        assertEquals(main.getString(R.string.contact_requests), main.findViewById<TextView>(R.id.requestText).text)
        main.click(R.id.requestButton)
        assertEquals(listOf("hello?"), lastMessages(list))
    }

    /**
     * View.findViewById returns the view itself when its id matches, so this works on the
     * dialogsList RecyclerView as well as on a page that contains it.
     */
    private fun lastMessages(view: View) = texts(view.findViewById(R.id.dialogsList), R.id.dialogLastMessage)

    /**
     * Only attached children are read, so rows scrolled out of the list are not counted.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * The reified T makes the is check work at runtime. first throws if no fragment of that class
     * exists, and requireView throws if its view is gone.
     */
    private inline fun <reified T> page(chats: ChatActivity): View =
        chats.supportFragmentManager.fragments.first { it is T }.requireView()
}
