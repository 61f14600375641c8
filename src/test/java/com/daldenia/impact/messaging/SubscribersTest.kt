/*
 * Drives SubscribersActivity under Robolectric. subscribersScreen signs up followers f00 onward
 * and the viewer, writes a followers document for each follower with a date taken from its number,
 * then starts MainActivity and opens the subscribers screen on top of it. The tests page, search,
 * open and remove followers, and create, rename and delete groups through the toolbar button's
 * dialogs. They also move followers in and out of a group and check both the views and the stored
 * documents. userIds and me are filled by subscribersScreen, so each test calls it first.
 */
package com.daldenia.impact.messaging

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.di.Injector
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Issue 10, job 6: SubscribersActivity, my followers and my groups of them. */
@RunWith(RobolectricTestRunner::class)
class SubscribersTest {

    @get:Rule val rx = RxClock()
    private lateinit var me: String

    @Before
    fun freshUserGraph() = Injector.clearTweetComponent()

    @Test
    fun followersArePagedSearchedOpenedAndRemoved() {
        val screen = subscribersScreen(followers = 12)
        val list = screen.findViewById<RecyclerView>(R.id.all_subscribers_recyclerview)
        assertEquals(10, list.adapter!!.itemCount)
        // The newest follower comes first: f11 has the latest date, 11000 ms.
        assertEquals("@f11", rows(list)[0])
        list.scrollBy(0, 5000)
        idle()
        assertEquals(12, list.adapter!!.itemCount)
        // "(12)" counts every follower, not just the ten rows loaded so far.
        assertTrue(TestSupport.screenTexts(screen).containsAll(listOf("(12)", "Private")))

        // Only f10 and f11 contain "f1", and they come back oldest first, the reverse of the list
        // above.
        rx.type(screen.findViewById(R.id.my_world_username_edittext), "f1")
        val found = screen.findViewById<RecyclerView>(R.id.all_subscribers_recyclerview)
        assertEquals(listOf("@f10", "@f11"), rows(found))

        found.findViewHolderForAdapterPosition(0)!!.itemView.click(R.id.allSubscribers_container)
        assertEquals(userIds["f10"], started(screen, HomeProfile::class.java).getStringExtra("userId"))
        // Removal goes through a confirmation dialog, and the followers document is deleted only
        // after that dialog's button is clicked.
        found.findViewHolderForAdapterPosition(0)!!.itemView.click(R.id.item_subscribe_force_unfollow)
        latestDialog().click(R.id.dialog_buttonWithBackGrad)
        assertEquals(11, docs("followers").size)
        assertTrue(docs("followers").values.none { it["followerId"] == userIds["f10"] })
        // Both the row and the count change after the removal: "(12)" becomes "(11)".
        assertTrue(TestSupport.screenTexts(screen).let { texts -> texts.none { it == "@f10" } && "(11)" in texts })
    }

    @Test
    fun groupsAreCreatedRenamedFilledEmptiedAndDeleted() {
        val screen = subscribersScreen(followers = 3)
        val title = screen.findViewById<TextView>(R.id.toolbarTitleViewTitle)
        // With no group selected, the toolbar shows the screen's own title.
        assertEquals(screen.getString(R.string.subscribers), title.text)

        screen.click(R.id.toolbar_statistics_imageview)
        val create = latestDialog()
        create.click(R.id.dialog_create_group_button)
        // The error appears inside the dialog, so it is looked for among the views of the dialog's
        // window.
        assertTrue(TestSupport.visibleTexts(create.window!!.decorView).contains("Enter valid name"))
        create.findViewById<EditText>(R.id.dialog_create_group_edittext).setText("Family")
        create.click(R.id.dialog_create_group_button)
        val (groupId, group) = docs("user-groups").entries.single()
        // The stored uid equals the generated document id, and a new group starts with an empty
        // member list.
        assertEquals(listOf("Family", me, groupId, listOf<String>()), listOf("name", "ownerId", "uid", "usersId").map { group[it] })
        assertEquals("Family", title.text)

        // With a group now selected, the same toolbar button opens a dialog whose edit button
        // renames that group.
        screen.click(R.id.toolbar_statistics_imageview)
        val edit = latestDialog()
        edit.findViewById<EditText>(R.id.dialog_create_group_edittext).setText("Friends")
        edit.click(R.id.dialog_edit_group_button)
        assertEquals("Friends", doc("user-groups/$groupId")["name"])
        assertEquals("Friends", title.text)

        val candidates = screen.findViewById<RecyclerView>(R.id.subscribers_recyclerview)
        // With three followers, the first candidate is f02, the newest one.
        candidates.findViewHolderForAdapterPosition(0)!!.itemView.click(R.id.subscribe_add)
        assertEquals(listOf(userIds["f02"]), doc("user-groups/$groupId")["usersId"])
        val members = screen.findViewById<RecyclerView>(R.id.groupMembers_recyclerview)
        assertEquals(listOf("@f02"), rows(members))
        members.findViewHolderForAdapterPosition(0)!!.itemView.click(R.id.item_member_delete)
        assertEquals(listOf<String>(), doc("user-groups/$groupId")["usersId"])

        screen.click(R.id.toolbar_statistics_imageview)
        // Deleting asks again through an AlertDialog. Only its positive button removes the
        // document, after which the title falls back to the screen's own.
        latestDialog().click(R.id.dialog_delete_group_button)
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, docs("user-groups").size)
        assertEquals(screen.getString(R.string.subscribers), title.text)
    }

    @Test
    fun aGroupShowsItsMembersAndOnlyTheyLackTheAddButton() {
        val screen = subscribersScreen(followers = 12)
        db.document("user-groups/g1").set(mapOf("uid" to "g1", "ownerId" to me, "name" to "Ones", "date" to Date(), "usersId" to listOf(userIds["f11"])))
        // f10 and a member whose account is gone
        db.document("user-groups/g2").set(mapOf("uid" to "g2", "ownerId" to me, "name" to "Twos", "date" to Date(), "usersId" to listOf(userIds["f10"], "gone")))
        idle()
        val groups = screen.findViewById<RecyclerView>(R.id.groups_recyclerview)
        val candidates = screen.findViewById<RecyclerView>(R.id.subscribers_recyclerview)
        group(groups, "Ones").click()
        val withoutAdd = HashSet<String>()
        // Forty steps of 15 px cover 600 px, so rows leave and re-enter the screen. A recycled row
        // that kept a member's hidden add button would then show up in withoutAdd.
        repeat(40) { // scrolled row by row, so rows are recycled
            candidates.scrollBy(0, 15)
            idle()
            (0 until candidates.childCount).map { candidates.getChildAt(it) }.filter { it.findViewById<View>(R.id.subscribe_add).visibility != View.VISIBLE }
                .forEach { withoutAdd += it.findViewById<TextView>(R.id.world_name).text.toString() }
        }
        // group() sees only attached children, so the strip is scrolled sideways to bring "Twos"
        // into view.
        groups.scrollBy(1000, 0)
        idle()
        group(groups, "Twos").click()
        // Twos lists f10 only, because the member id with no account produces no row.
        assertEquals(listOf(setOf("@f11"), listOf("@f10")), listOf(withoutAdd, rows(screen.findViewById(R.id.groupMembers_recyclerview))))
    }

    private fun group(groups: RecyclerView, name: String) = (0 until groups.childCount).map { groups.getChildAt(it) }.first { name in TestSupport.visibleTexts(it) }

    /**
     * JUnit creates a new instance for each test, so this map starts empty every time.
     */
    private val userIds = HashMap<String, String>()

    /** Signs in with [followers] followers f00.. (f00 oldest) and opens SubscribersActivity from the main screen, as the own profile's subscribers row does. */
    private fun subscribersScreen(followers: Int): SubscribersActivity {
        for (i in 0 until followers) {
            val name = "f%02d".format(i)
            userIds[name] = TestSupport.signUp("$name@mail.io", name, "name" to name.toUpperCase(), "avatarThumbnail" to "")
        }
        me = TestSupport.signUp("ann@mail.io", "ann", "name" to "Ann", "avatarThumbnail" to "")
        // HashMap order is not fixed, but each date comes from the name itself:
        // "f07".substring(1).toInt() is 7, which gives Date(7000).
        userIds.forEach { (name, id) ->
            db.collection("followers").add(mapOf("userId" to me, "followerId" to id, "username" to name,
                "name" to name.toUpperCase(), "avatarThumbnail" to "", "date" to Date(1000L * name.substring(1).toInt())))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The Intent is built with the main activity as its context, and idle() then runs the
        // screen's first loads before it is returned.
        return Robolectric.buildActivity(SubscribersActivity::class.java, Intent(main, SubscribersActivity::class.java)).setup().get().also { idle() }
    }
}
