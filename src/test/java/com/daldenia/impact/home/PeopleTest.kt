/*
 * Robolectric tests of finding people through the main screen's search and chat search, the list
 * of users the signed-in user follows with its unfollow dialog, and the follower statistics
 * screen. setUp signs up four users and then ana, keeps their ids in uid, writes follows from ana
 * to carla, carlos and dora, and starts the main screen held in main. The search fields are
 * debounced, so the helpers set the text and call Home.typed to move the Rx test clock past the
 * debounce before rows are read. The following and statistics screens are reached as a user would,
 * through the own profile activity. Rows are read by their item_following_name text.
 */
package com.daldenia.impact.home

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.home.Home.assertStarted
import com.daldenia.impact.home.Home.docs
import com.daldenia.impact.home.Home.typed
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Issue 8, jobs 6, 7 and 8: searching and contacting people, the people I follow, my follower statistics. */
@RunWith(RobolectricTestRunner::class)
class PeopleTest {

    /**
     * Reassigned when a test builds or recreates its own main screen, so the helpers act on the
     * current instance.
     */
    private lateinit var main: MainActivity
    private lateinit var ana: String
    /**
     * Username to id, filled in setUp for every user but ana.
     */
    private val uid = mutableMapOf<String, String>()

    @get:Rule
    val fresh = Home.Fresh()

    @Before
    fun setUp() {
        // carmen refuses messages and carla is certified; dora has no extra fields, so she is
        // found by username only.
        for ((name, fields) in mapOf("carlos" to listOf("name" to "Carlos Diaz"), "carmen" to listOf("refusesMessages" to true),
                "carla" to listOf("name" to "Carla Cruz", "isCertified" to true), "dora" to listOf())) {
            // Each user's own fields are spread after the empty avatar, so a user's entry could
            // replace it.
            uid[name] = TestSupport.signUp("$name@mail.io", name, "avatarThumbnail" to "", *fields.toTypedArray())
        }
        // ana signs up last; the tests expect her to be the signed-in user and never to appear in
        // her own search.
        ana = TestSupport.signUp("ana@mail.io", "ana", "name" to "Ana Lima")
        // The follows are 30 days old, so none of them counts as new in ana's statistics.
        for (name in listOf("carla", "carlos", "dora")) follow(ana, uid[name]!!, 30)
        main = Home.main()
    }

    @Test
    fun typingANameListsMatchingPeopleCertifiedFirstAndOpensProfileOrChat() {
        val list = search("car")
        assertEquals("Search", main.findViewById<TextView>(R.id.toolbarTitleViewT).text)
        // Certified carla comes first. The expected names are usernames with "@".
        assertEquals(listOf("@carla", "@carmen", "@carlos"), names(list))
        // carmen refuses messages, so her row hides the chat icon.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (0..2).map { list.getChildAt(it).findViewById<View>(R.id.item_chat).visibility })
        // A tap on the row opens the profile; a tap on the chat icon opens MessageActivity, each
        // with that user's id as "userId".
        list.getChildAt(0).performClick()
        assertStarted(main, HomeProfile::class.java, uid["carla"])
        list.getChildAt(0).findViewById<View>(R.id.item_chat).performClick()
        idle()
        assertStarted(main, MessageActivity::class.java, uid["carla"])

        // The clear icon empties the field and the list together.
        main.findViewById<View>(R.id.search_clear_image).performClick()
        idle()
        assertEquals("", main.findViewById<EditText>(R.id.search_username_edittext).text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun searchStartsFromTwoLettersMatchesTheStartOfUsernamesAndLeavesMeOut() {
        val list = search("c")
        // "c" gives nothing, being one letter. "a" expects the same rows as "ca" before it. "an"
        // would match only ana, who is left out. "ora" gives nothing because only the start of a
        // username matches, while "dor" finds dora.
        for ((text, expected) in listOf("c" to emptyList(), "ca" to listOf("@carla", "@carmen", "@carlos"),
                "a" to listOf("@carla", "@carmen", "@carlos"), "an" to emptyList(), "ora" to emptyList(), "dor" to listOf("@dora"))) {
            main.findViewById<EditText>(R.id.search_username_edittext).setText(text)
            typed()
            // The typed text is the failure message, so a failed case shows which input it was.
            assertEquals(text, expected, names(list))
        }
    }

    @Test
    fun chatSearchRefusesThoseWhoBlockOrRefuseMessages() {
        // The document key is the two ids sorted and joined with "-", so it is the same whichever
        // user writes it; carlos is listed as blocked.
        FirebaseFirestore.getInstance().collection("users-blocked").add(mapOf(
            "usersConcatenated" to listOf(ana, uid["carlos"]!!).sorted().joinToString("-"), "usersBlocked" to listOf(uid["carlos"])))
        // On the Messaging tab fab1 opens the chat search instead of the send screen.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val list = search("car", R.id.fab1)
        assertEquals("Chat", main.findViewById<TextView>(R.id.toolbarTitleViewT).text)
        // Rows 1 and 2 are carmen, who refuses messages, and carlos, who is blocked; each tap must
        // only show the toast.
        for (row in listOf(1, 2)) {
            // Clearing the toasts makes each check see only the toast from its own tap.
            ShadowToast.reset()
            list.getChildAt(row).performClick()
            idle()
            assertEquals("This user cannot be contacted", ShadowToast.getTextOfLatestToast())
        }
        // Neither refused tap started an activity; the next tap, on carla, must open the chat.
        assertNull(shadowOf(main).nextStartedActivity)
        list.getChildAt(0).performClick()
        idle()
        assertStarted(main, MessageActivity::class.java, uid["carla"])
    }

    @Test
    fun followingListsFiltersOpensAndUnfollows() {
        openFollowing()
        val list = main.findViewById<RecyclerView>(R.id.following_user_recyclerview)
        // Compared as a set, since the order of followed users is not checked.
        assertEquals(setOf("@carla", "@carlos", "@dora"), names(list).toSet())
        // Once the list has loaded, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Upper-case "LOS" matches carlos, so this filter ignores case and matches inside the
        // username, unlike the search.
        main.findViewById<EditText>(R.id.following_username_edittext).setText("LOS")
        // 200 ms on the Rx clock lets this filter through, less than the search's default of 500.
        typed(200)
        assertEquals(listOf("@carlos"), names(list))
        list.getChildAt(0).performClick()
        assertStarted(main, HomeProfile::class.java, uid["carlos"])

        list.getChildAt(0).findViewById<View>(R.id.item_following_unfollow).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The confirmation names the user by username and ends with " ?".
        assertEquals("Unfollow carlos ?", dialog.findViewById<TextView>(R.id.dialog_text_button).text.toString())
        dialog.findViewById<View>(R.id.dialog_unfollow_button).performClick()
        idle()
        // Only ana's follows of carla and dora remain in followers.
        assertEquals(setOf(uid["carla"], uid["dora"]), docs("followers").map { it["userId"] }.toSet())
        // The list is empty because the "LOS" filter still applies after carlos is removed.
        assertEquals(emptyList<String>(), names(list))
        main.findViewById<View>(R.id.following_clear_image).performClick()
        typed(200)
        assertEquals(setOf("@carla", "@dora"), names(list).toSet())
    }

    @Test
    fun statisticsShowFollowerCountAndLastWeeksFollowers() {
        // carla, carlos and dora follow ana 1, 6 and 10 days back: 3 followers in all, 2 of them
        // within the last week.
        for ((name, days) in listOf("carla" to 1, "carlos" to 6, "dora" to 10)) follow(uid[name]!!, ana, days)
        assertEquals(listOf("Back", "Statistics", "@ana", "Followers", "3 subscribers", "2 Followers the last week",
            "Advanced statistics are coming soon"), openStatistics())

        // Back from statistics returns to the following list, which still shows all 3 followed
        // users.
        main.findViewById<View>(R.id.toolbar_back_imageview).performClick()
        typed(200)
        assertEquals(3, names(main.findViewById(R.id.following_user_recyclerview)).size)
    }

    /** Issue 22: once the system recreates the screen, its toolbar icons have no controller; they crashed. */
    @Test
    fun toolbarIconsOfRecreatedFollowingAndStatisticsDoNotCrash() {
        // Each opener is paired with an icon on the screen it opens: back on statistics and the
        // statistics icon on following.
        for ((open, icon) in listOf({ openStatistics() } to R.id.toolbar_back_imageview, { openFollowing() } to R.id.toolbar_statistics_imageview)) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            main = controller.get()
            open()
            // The screen's texts are taken before recreation as the reference.
            val texts = TestSupport.visibleTexts(main.findViewById<ViewGroup>(R.id.fragment_container))
            controller.recreate()
            idle()
            // main must point at the new instance before its icon is tapped.
            main = controller.get()
            main.findViewById<View>(icon).performClick()
            idle()
            // The first two texts are the same as before the tap, so the tap left the same screen
            // in place.
            assertEquals(texts.take(2), TestSupport.visibleTexts(main.findViewById<ViewGroup>(R.id.fragment_container)).take(2))
        }
    }

    @Test
    fun statisticsWithoutCounterOrNewFollowersShowZero() {
        // No one follows ana here, so both figures are expected to read 0.
        assertTrue(openStatistics().containsAll(listOf("0 subscribers", "0 Followers the last week")))
    }

    /**
     * With no opener the search is opened from the bottom bar; otherwise the given view is tapped,
     * e.g. fab1 for the chat search.
     */
    private fun search(text: String, opener: Int? = null): RecyclerView {
        if (opener == null) main.findViewById<BottomNavigationView>(R.id.main_activity_bottom_bar).selectedItemId = R.id.action_search
        else main.findViewById<View>(opener).performClick()
        idle()
        main.findViewById<EditText>(R.id.search_username_edittext).setText(text)
        // The default 500 ms lets the debounced text through before the list is returned.
        typed()
        return main.findViewById(R.id.search_recyclerview)
    }

    /** As a user does: the own profile from the header avatar, then its "subscriptions" count. */
    private fun openFollowing() {
        main.findViewById<View>(R.id.home_avatar_imageview).performClick()
        // The profile intent started by the main screen is replayed in its own controller.
        val profile = Robolectric.buildActivity(HomeProfile::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        profile.findViewById<View>(R.id.subscriptions_layout).performClick()
        idle()
        // Tapping subscriptions closes the profile, and the following list opens in main's
        // fragment container.
        assertTrue(profile.isFinishing)
    }

    private fun openStatistics(): List<String> {
        openFollowing()
        // The statistics icon is on the following screen, so openFollowing must run first.
        main.findViewById<View>(R.id.toolbar_statistics_imageview).performClick()
        idle()
        return TestSupport.visibleTexts(main.findViewById<ViewGroup>(R.id.fragment_container))
    }

    /**
     * Search, chat and following rows share the item_following_name view, so one reader serves all
     * lists.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_following_name).text.toString() }

    /**
     * The date is daysAgo days of 86,400,000 ms back; 30 days is 2,592,000,000 ms, more than Int's
     * 2,147,483,647, so the Long literal keeps the product from overflowing.
     */
    private fun follow(follower: String, followed: String, daysAgo: Int) {
        FirebaseFirestore.getInstance().collection("followers").add(mapOf("followerId" to follower, "userId" to followed,
            "date" to Date(System.currentTimeMillis() - daysAgo * 86_400_000L)))
        // Idling lets the follow document settle before the screen or the next step reads it.
        idle()
    }
}
