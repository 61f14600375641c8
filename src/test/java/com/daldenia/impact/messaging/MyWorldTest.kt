/*
 * Drives the My World part of the main screen under Robolectric against seeded follower and group
 * documents. myWorld signs up the followers and the viewer, writes one followers document per
 * follower with rising dates and a group "Zs", then starts MainActivity and posts the event that
 * shows My World. The tests then read the user and group lists, type searches, click rows and
 * change documents directly to watch the lists follow them. Each test must call myWorld first,
 * because me and ids are only set there.
 */
package com.daldenia.impact.messaging

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.di.Injector
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Issue 10, job 7: My World (MyWorldFragment in the main screen). */
@RunWith(RobolectricTestRunner::class)
class MyWorldTest {

    @get:Rule val rx = RxClock()
    private lateinit var me: String
    private lateinit var ids: Map<String, String>

    @Before
    fun freshUserGraph() = Injector.clearTweetComponent()

    @Test
    fun myWorldListsFiltersAndGroupsMyFollowersAndOpensAProfile() {
        // Three followers dated 0, 1 and 2 seconds, and a group holding zoe and zack, so the "(3)"
        // and "(2)" looked for in the strip match the follower and member counts set up here.
        val main = myWorld(listOf("zoe", "zack", "bea"), listOf("zoe", "zack"))
        val users = main.findViewById<RecyclerView>(R.id.my_world_user_recyclerview)
        assertEquals(setOf("@zoe", "@zack", "@bea"), rows(users).toSet())
        val groups = main.findViewById<RecyclerView>(R.id.my_world_group_recyclerview)
        assertTrue(TestSupport.visibleTexts(groups).containsAll(listOf("(3)", "Zs", "(2)")))

        val box = main.findViewById<EditText>(R.id.my_world_username_edittext)
        // Only "zack" contains "za", and the text is typed in upper case, so the single expected
        // row means the search ignores case.
        rx.type(box, "ZA")
        assertEquals(listOf("@zack"), rows(users))
        // The search is cleared first, so picking the group below filters the full list rather
        // than the search result.
        main.click(R.id.my_world_clear_image)
        rx.type(box, null)
        group(groups, "Zs").click()
        assertEquals(setOf("@zoe", "@zack"), rows(users).toSet())

        main.click(R.id.toolbar_statistics_imageview)
        val create = latestDialog()
        create.click(R.id.dialog_create_group_button)
        assertTrue(TestSupport.screenTexts(main).contains("Enter valid name"))
        create.findViewById<EditText>(R.id.dialog_create_group_edittext).setText("Close friends")
        create.click(R.id.dialog_create_group_button)
        assertTrue(docs("user-groups").values.any { it["name"] == "Close friends" && it["ownerId"] == me })
        assertTrue(TestSupport.visibleTexts(groups).contains("Close friends"))

        // The check accepts any follower's id, because the test does not rely on which follower
        // sits in the first row.
        users.getChildAt(0).click(R.id.item_world_avatar)
        assertTrue(started(main, HomeProfile::class.java).getStringExtra("userId") in ids.values)
        main.click(R.id.toolbar_back_imageview)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pager).visibility)
    }

    @Test
    fun followersArePagedByDateAndTheGroupStripFollowsChanges() {
        // Twelve followers, u00 to u11, dated 0 to 11 seconds; the group holds only u00.
        val main = myWorld((0 until 12).map { "u%02d".format(it) }, listOf("u00"))
        val users = main.findViewById<RecyclerView>(R.id.my_world_user_recyclerview)
        assertEquals(10, users.adapter!!.itemCount)
        // Scrolling far past the tenth row asks for the next page, and idle() lets it arrive,
        // taking the count from 10 to 12.
        users.scrollBy(0, 10000)
        idle()
        assertEquals(12, users.adapter!!.itemCount)

        val groups = main.findViewById<RecyclerView>(R.id.my_world_group_recyclerview)
        group(groups, "Zs").click()
        assertEquals(listOf("@u00"), rows(users))
        // The group is changed straight in the store, so the filtered list must follow the
        // document rather than a copy read at the click.
        db.document("user-groups/g1").update("usersId", listOf(ids["u00"], ids["u11"]))
        idle()
        assertEquals(setOf("@u00", "@u11"), rows(users).toSet())
        db.document("user-groups/g1").delete()
        idle()
        assertTrue(TestSupport.visibleTexts(groups).none { it == "Zs" })
        // the selected group is gone: the list falls back to every follower, and a search still runs
        assertEquals(12, users.adapter!!.itemCount)
        // "u1" matches u10 and u11 but not u01, which has a 0 between the letter and the 1.
        rx.type(main.findViewById(R.id.my_world_username_edittext), "u1")
        assertEquals(setOf("@u10", "@u11"), rows(users).toSet())
    }

    /** Signs in with followers [names] (oldest first) and a group "Zs" of [members], and shows My World in the main screen. */
    private fun myWorld(names: List<String>, members: List<String>): MainActivity {
        ids = names.associateWith { TestSupport.signUp("$it@mail.io", it, "name" to it.toUpperCase(), "avatarThumbnail" to "") }
        me = TestSupport.signUp("ann@mail.io", "ann", "name" to "Ann", "avatarThumbnail" to "")
        // Date(1000L * i) makes the first name the oldest follower, with each later follower one
        // second newer.
        names.forEachIndexed { i, name ->
            db.collection("followers").add(mapOf("userId" to me, "followerId" to ids[name], "date" to Date(1000L * i)))
        }
        db.document("user-groups/g1")
            .set(mapOf("uid" to "g1", "ownerId" to me, "name" to "Zs", "date" to Date(), "usersId" to members.map { ids[it] }))
        // setup() takes the activity through create, start and resume, and idle() lets its posted
        // work and store callbacks finish before the event is sent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.onEvent(MyCustomEvent("subscribes")) // the main screen's own event for My World (posted to it alone)
        idle()
        return main
    }

    /**
     * Only attached children are searched, so the group must be on screen; first() throws
     * NoSuchElementException when no child shows the name.
     */
    private fun group(groups: RecyclerView, name: String) = (0 until groups.childCount).map { groups.getChildAt(it) }.first { name in TestSupport.visibleTexts(it) }
}
