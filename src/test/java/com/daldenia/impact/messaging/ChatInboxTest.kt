package com.daldenia.impact.messaging

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.di.Injector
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

    private lateinit var me: String
    private lateinit var bob: String
    private lateinit var cat: String

    @Before
    fun setUp() {
        Injector.clearTweetComponent()
        bob = TestSupport.signUp("bob@mail.io", "bob")
        cat = TestSupport.signUp("cat@mail.io", "cat")
        me = TestSupport.signUp("ann@mail.io", "ann", "refusesMessages" to false)
    }

    @Test
    fun inboxListsMyChatsTogglesToRequestsSavesTheSwitchAndOpensAChat() {
        chat("c1", me, bob, "see you", me, pending = false, date = Date(2000))
        chat("c2", me, cat, "hello?", cat, pending = true, date = Date(3000))
        chat("c3", me, bob, "old", me, pending = false, archived = true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val list = main.findViewById<View>(R.id.dialogsList)
        assertEquals(listOf("see you"), lastMessages(list))

        main.click(R.id.requestButton)
        assertEquals(listOf("hello?"), lastMessages(list))
        assertEquals(main.getString(R.string.back_to_inbox), main.findViewById<TextView>(R.id.requestText).text)
        main.click(R.id.requestButton)
        assertEquals(listOf("see you"), lastMessages(list))

        main.findViewById<SwitchButton>(R.id.switchButton).isChecked = false
        idle()
        assertEquals(true, doc("users/$me")["refusesMessages"])

        (list as RecyclerView).getChildAt(0).performClick()
        assertEquals("c1", started(main, MessageActivity::class.java).getStringExtra("chatId"))
        main.showChatFragment()
        started(main, ChatActivity::class.java) // throws unless the main screen starts ChatActivity
    }

    @Test
    fun chatActivityTabsListInboxAndRequestsAndFollowAcceptedAndArchivedChats() {
        chat("c1", me, bob, "sent by me", me, pending = true)
        chat("c2", me, cat, "knock knock", cat, pending = true)
        val chats = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        idle()
        val requestsTab = chats.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!
        assertEquals(listOf("sent by me"), lastMessages(page<ChatFragment>(chats)))
        assertEquals(listOf("knock knock"), lastMessages(page<ChatRequestFragment>(chats)))
        assertEquals("Requests (1)", requestsTab.text)

        db.document("chats/c2").update("isPendingApproval", false)
        db.document("chats/c1").update("isArchived", true)
        idle()
        assertEquals(listOf("knock knock"), lastMessages(page<ChatFragment>(chats)))
        assertEquals(listOf<String>(), lastMessages(page<ChatRequestFragment>(chats)))
        assertEquals("Requests", requestsTab.text)
        page<ChatFragment>(chats).click(R.id.profile)
        assertEquals(me, started(chats, HomeProfile::class.java).getStringExtra("userId"))
    }

    private fun lastMessages(view: View) = rows(view.findViewById(R.id.dialogsList), "").filter { !it[0].isDigit() }

    private inline fun <reified T> page(chats: ChatActivity): View =
        chats.supportFragmentManager.fragments.first { it is T }.requireView()
}
