/*
 * Runs the app's home screen: a horizontal strip of stories made of moments from the last 24
 * hours, a two-tab pager, a floating button, and a bottom bar that swaps fragments into a
 * container shown over the home views. On create it loads the signed-in user's Firestore profile,
 * which fills the header and starts the story load. Stories then flow from CreateMomentFirebase's
 * LiveData through initStories, one moment listener per story, a seen-by lookup per moment, and
 * finally initAdapter, which puts the user's own story first. Back presses, bottom-bar selections,
 * EventBus events and the keyboard handler all read and write the shared currentFragment state.
 * Firestore listeners are kept so onDestroy can remove them, and the keyboard layout listener is
 * added in onResume and removed in onPause.
 */
package com.daldenia.impact.ui.screens.main.activity

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.daldenia.impact.R
import com.daldenia.impact.hideGONE
import com.daldenia.impact.hideKeyboard
import com.daldenia.impact.loadCircleImage
import com.daldenia.impact.model.Moment
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.model.Stories
import com.daldenia.impact.model.User
import com.daldenia.impact.notifications.MyFirebaseInstanceIDService
import com.daldenia.impact.popCurrentFragment
import com.daldenia.impact.replaceFragment
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.show
import com.daldenia.impact.ui.base.BaseActivity
import com.daldenia.impact.ui.screens.main.following.FollowingFragment
import com.daldenia.impact.ui.screens.main.impact.HomePagerAdapter
import com.daldenia.impact.ui.screens.main.impact.TweetFragment
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatActivity
import com.daldenia.impact.ui.screens.main.messaging.chat.ChatFragment
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import com.daldenia.impact.ui.screens.main.myprofile.HomeProfile
import com.daldenia.impact.ui.screens.main.myworld.MyWorldFragment
import com.daldenia.impact.ui.screens.main.search.SearchFragment
import com.daldenia.impact.ui.screens.main.sendtweet.SendTweetFragment
import com.daldenia.impact.ui.screens.main.statistics.StatisticsFragment
import com.daldenia.impact.ui.screens.main.stories.AddStoryClickListener
import com.daldenia.impact.ui.screens.main.stories.CreateMomentFirebase
import com.daldenia.impact.ui.screens.main.stories.Monetize
import com.daldenia.impact.ui.screens.main.stories.OnStoryClickListener
import com.daldenia.impact.ui.screens.main.stories.StoriesListAdapter
import com.daldenia.impact.ui.screens.main.stories.cameraStories.CameraActivity
import com.daldenia.impact.ui.screens.main.stories.cameraStories.file.FileUtils
import com.daldenia.impact.ui.screens.splash.SplashActivity
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.target.CustomTarget

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Passed as this into each fragment's newInstance and into the story adapter, so fragments can ask
 * it to switch screens and story taps come back to it.
 */
class MainActivity : BaseActivity(), MainFragmentController, AddStoryClickListener,
    OnStoryClickListener {

    /**
     * Set to this activity in onCreate and handed to CreateMomentFirebase as its lifecycle owner.
     */
    var activityLifecycle: LifecycleOwner? = null
    var stories = MutableLiveData<Stories>()
    /**
     * The signed-in user's uid, empty until the profile fetch in onCreate succeeds. initStories
     * and the private-group query read it, so a story list emitted before that fetch is handled
     * with an empty uid.
     */
    var uidResult = ""
    /**
     * Stories after de-duplication by uid; the moment listeners fill each one's momentzs in place.
     */
    var listStoriesWitchCanSee = ArrayList<Stories>()
    var listStoriesWitchGroups = ArrayList<Stories>()
    /**
     * One adapter instance serves every render; initAdapter hands it each newly ordered list.
     */
    var adapterStoriesListAdapter = StoriesListAdapter(this, this, "")
    /**
     * The signed-in user's own story when the current list holds one, otherwise null.
     */
    var mystories: Stories? = Stories()
    /**
     * Gallery and camera video folders on external storage, created in onCreate when absent.
     */
    private var folder: File? = null
    private var folderCamera: File? = null
    /**
     * Last keyboard state seen by the layout listener, so the show and hide handlers run only when
     * it changes.
     */
    private var keyboardVisible = false
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    lateinit var firebaseDatabase: FirebaseFirestore

    private lateinit var sharedPref: SharedPreferences

    lateinit var tabLayout: TabLayout

    /**
     * Each lazy fragment is built on its first use, and that same instance is reused afterwards.
     */
    private val homeFragment: TweetFragment by lazy { TweetFragment.newInstance(false, this) }

    private val statisticsFragment: StatisticsFragment by lazy { StatisticsFragment.newInstance(this) }

    private val searchFragment: SearchFragment by lazy { SearchFragment.newInstance(this) }

    private val followingFragment: FollowingFragment by lazy { FollowingFragment.newInstance(this) }

    private val chatFragment: ChatFragment by lazy { ChatFragment.newInstance(this) }

    private val sendTweetFragment: SendTweetFragment by lazy { SendTweetFragment.newInstance(this) }

    private val myWorldFragment: MyWorldFragment by lazy { MyWorldFragment.newInstance(this) }
    /**
     * Which screen covers the home views; HOME means the pager, tabs and app bar are the visible
     * content.
     */
    private var currentFragment: CurrentFragment = CurrentFragment.HOME
    private var listSortedStories: ArrayList<Stories> = arrayListOf()
    /**
     * Stories that hold at least one moment in the window. Rebuilt on each seen-by lookup and
     * trimmed when a moment is removed.
     */
    private var listStoriesWithMomentSeenBy: ArrayList<Stories> = arrayListOf()
    /**
     * The list last handed to the adapter and to the Singleton, with the own story first when
     * there is one.
     */
    private var listFinal: ArrayList<Stories> = arrayListOf()
    var sortedStories: ArrayList<Stories> = arrayListOf()
    private var listStoriesOther: ArrayList<Stories> = arrayListOf()
    /**
     * Shimmer placeholder bound to the strip when initAdapter is called with showSkeletonView.
     */
    private var skeletonScreen: SkeletonScreen? = null
    // The moment and private-group listeners of the stories shown; replaced on each new list and
    // removed at destroy.
    private val momentListeners = ArrayList<ListenerRegistration>()
    /**
     * Listener on the user's own document that reacts to token and avatar changes; removed in
     * onDestroy.
     */
    private var tokenListener: ListenerRegistration? = null

    override fun getLayoutId() = R.layout.activity_main

    override fun onStoryClicked(story: Stories, position: Int) {
        // The overlay shown here is hidden again in onResume.
        findViewById<View>(R.id.overlay).visibility = View.VISIBLE

        // The tapped story and the whole strip are handed to the Singleton.
        Singleton.instance(this).selectedItem = story

        // storiesItems is replaced only once something has set it. While it is still null, a tap
        // leaves it null.
        if (Singleton.instance(this).storiesItems != null) {
            Singleton.instance(this).storiesItems = listFinal
        }
    }


    // A long press on my own story offers to add an ads moment to it.
    override fun onItemClicked() {
        startActivity(Intent(this, Monetize::class.java))
    }

    /**
     * Goes through onBackPressed, whose STATISTICS branch hands control back to My World.
     */
    override fun popStatisticsFragment() {
        onBackPressed()
    }

    /**
     * Opens the given user's profile. The header avatar in loadUserHeader opens the same screen
     * with no userId.
     */
    override fun showProfileFragment(userId: String) {
        val intent = Intent(this, HomeProfile::class.java)
        intent.putExtra("userId", userId)
        startActivity(intent)
    }

    /**
     * The home views are hidden and My World is shown in their place. MY_WORLD also keeps the
     * button hidden across keyboard changes.
     */
    override fun showMyWorldFragment() {
        htab_appbar.visibility = View.GONE
        pager.visibility = View.GONE
        test.visibility = View.GONE
        replaceFragment(this, myWorldFragment, R.id.fragment_container, MyWorldFragment.TAG)
        currentFragment = CurrentFragment.MY_WORLD
        Log.i("currentFragment", "" + currentFragment)
        fab1.visibility = View.GONE
    }

    /**
     * Each call puts a fresh SearchFragment in the container and leaves isMessaging as it was.
     */
    override fun showSearchFragment() {
        htab_appbar.visibility = View.GONE
        pager.visibility = View.GONE
        replaceFragment(this, SearchFragment.newInstance(this), R.id.fragment_container, "SEARCH_FRAGMENT")
        currentFragment = CurrentFragment.SEARCH
    }

    override fun showFollowingFragment() {
        htab_appbar.visibility = View.GONE
        pager.visibility = View.GONE
        replaceFragment(this, followingFragment, R.id.fragment_container, "FOLLOWING_FRAGMENT")
        currentFragment = CurrentFragment.FOLLOWING
    }

    /**
     * Chat is a separate activity, so nothing is placed in the container. Marking CHAT still makes
     * the next back press take the restore-home branch.
     */
    override fun showChatFragment() {
        startActivity(Intent(this, ChatActivity::class.java))
        currentFragment = CurrentFragment.CHAT
    }

    /**
     * Each run of letters gets its first letter in upper case and the rest in lower case, and
     * everything between runs is copied through by appendReplacement and appendTail. For example,
     * "sOCIAL feed" becomes "Social Feed". [a-z] with CASE_INSENSITIVE matches only ASCII letters,
     * so in "élan" the é is copied as is and "lan" becomes "Lan".
     */
    private fun capitalize(capString: String): String {
        val capBuffer = StringBuffer()
        val capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE)
            .matcher(capString)
        while (capMatcher.find()) {
            capMatcher.appendReplacement(
                capBuffer,
                capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase()
            )
        }

        return capMatcher.appendTail(capBuffer).toString()
    }

    /**
     * Unlike the other show methods, this one leaves the visibility of the home views alone.
     */
    override fun showHomeFragment() {
        replaceFragment(this, homeFragment, R.id.fragment_container, "HOME_FRAGMENT")
        currentFragment = CurrentFragment.HOME
    }

    override fun showStatisticsFragment() {
        replaceFragment(this, statisticsFragment, R.id.fragment_container, "STATISTICS_FRAGMENT")
        currentFragment = CurrentFragment.STATISTICS
    }

    override fun popFragment() {
        onBackPressed()
    }

    /**
     * Three cases on currentFragment. STATISTICS falls back to MY_WORLD and lets the system pop
     * the back stack. Any other non-home screen restores the app bar, pager, tabs, button and
     * first bottom-bar item before popping. HOME finishes the activity.
     */
    override fun onBackPressed() {
        if (currentFragment == CurrentFragment.STATISTICS) {
            currentFragment = CurrentFragment.MY_WORLD
            super.onBackPressed()
        } else if (currentFragment !== CurrentFragment.HOME) {
            hideKeyboard(this)
            htab_appbar.visibility = View.VISIBLE
            pager.visibility = View.VISIBLE
            test.visibility = View.VISIBLE
            fab1.visibility = View.VISIBLE
            // Checking the menu item directly does not fire the navigation listener, so that
            // listener's home branch does not run a second pop.
            main_activity_bottom_bar.menu.getItem(0).isChecked = true
            popCurrentFragment(this)
            currentFragment = CurrentFragment.HOME
        } else {
            // Home leaves the app; the back-stack entries that popCurrentFragment leaves behind
            // would otherwise be popped one by one first.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        activityLifecycle = this
        firebaseDatabase = FirebaseFirestore.getInstance()

        // Two video folders are made when missing; mkdirs also creates the shared parent folder.
        val filePath = Environment.getExternalStorageDirectory()
            .toString() + "/impactCameraFiles/videosFomGallery/"

        folder = File(filePath)
        if (!folder!!.exists()) {
            folder!!.mkdirs()
        }

        val filePathCamera = Environment.getExternalStorageDirectory()
            .toString() + "/impactCameraFiles/videosFomCamera/"

        folderCamera = File(filePathCamera)
        if (!folderCamera!!.exists()) {
            folderCamera!!.mkdirs()
        }
        // Stored in the companion so other screens reach this same instance. It needs the
        // lifecycle owner assigned just above.
        createMomentInstance = CreateMomentFirebase(activityLifecycle!!, this)

        // Every list the LiveData emits reruns initStories with whatever uidResult holds at that
        // moment.
        createMomentInstance.getListStoriesFromFirebaseLiveData().observe(this, Observer {
            initStories(it, it.size, uidResult)
        })
        // Needs a signed-in user, because the !! throws when there is none. On success the header
        // is filled, the user is kept in CurrentUser and uidResult, and the story load starts for
        // that uid; its result arrives through the observer above.
        FirebaseFirestore.getInstance().collection(BRANCHES.USERS).document(FirebaseAuth.getInstance().currentUser!!.uid)
            .get().addOnSuccessListener { snapshot ->
                try {
                    // A missing document yields null, and the !! turns that into the
                    // NullPointerException caught below, so none of the following steps run.
                    val user = snapshot.toObject(User::class.java)!!

                    loadUserHeader(user)
                    CurrentUser = user
                    uidResult = user.uid.toString()
                    Log.i("uid", uidResult)
                    createMomentInstance.getStoriesFromFirebase(user.uid.toString())

                    // sharedPref is assigned further down in onCreate. This callback runs on the
                    // main thread after onCreate returns, so sharedPref is set by then. The tour
                    // shows until launchSpotlight's onEnded stores the flag.
                    if (!sharedPref.getBoolean("spotlight_welcome", false)) {
                        launchSpotlight()
                    }

                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }.addOnFailureListener { e ->
                e.printStackTrace()
            }
        // Stays true until onDestroy clears it.
        isAppRunning = true

        // Enables the @Subscribe onEvent method below; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        sharedPref = getSharedPreferences("spotlight_welcome", Context.MODE_PRIVATE)
        changeSizeOfIconsInBottomBar()


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // The current messaging token, which is null until one has been generated, is passed to
        // MyFirebaseInstanceIDService.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        MyFirebaseInstanceIDService.sendRegistrationToServer(refreshedToken)
        //Check whether token has changed
        tokenListener = FirebaseFirestore.getInstance().collection(BRANCHES.USERS)
            .whereEqualTo("uid", FirebaseAuth.getInstance().currentUser!!.uid)
            .addSnapshotListener(EventListener<QuerySnapshot> { snapshot, e ->
                if (e != null) {
                    return@EventListener
                }

                // Only MODIFIED changes do anything. The first snapshot reports the document as
                // ADDED, so registering the listener neither signs the user out nor reloads the
                // avatar.
                for (doc in snapshot!!.documentChanges) {

                    // A user document without deviceTokens reads as an empty list.
                    val deviceTokens =
                        doc.document.data.get("deviceTokens") as? List<String> ?: emptyList()
                    when (doc.type) {
                        DocumentChange.Type.MODIFIED -> {


                            if (deviceTokens.isNotEmpty()) {

                                // A change whose last deviceTokens entry differs from this
                                // device's current token signs this device out, drops its topic
                                // subscription and opens SplashActivity with "showlogout". An
                                // empty list, or no token yet, never signs out.
                                val token = FirebaseInstanceId.getInstance().token
                                if (token != null && token != deviceTokens.last()) {
                                    FirebaseMessaging.getInstance()
                                        .unsubscribeFromTopic(FirebaseAuth.getInstance().currentUser?.uid.toString())
                                    val myThread = Thread {
                                    }
                                    myThread.start()
                                    FirebaseAuth.getInstance().signOut()
                                    val i = Intent(this, SplashActivity::class.java)
                                    i.putExtra("showlogout", true)
                                    startActivity(i)
                                }

                            }
                            try {

                                // A missing or non-string avatarThumbnail makes the cast throw.
                                // The catch swallows it and both avatars stay as they were.
                                val avatarThumbnail =
                                    doc.document.data.get("avatarThumbnail") as String

                                val avatar = findViewById<AppCompatImageView>(R.id.home_avatar_imageview)
                                avatar.loadCircleImage(
                                    avatarThumbnail,
                                    R.drawable.ic_placeholder_avatar
                                )

                                // The same thumbnail also fills the avatar inside the add-moment
                                // tile of the strip.
                                val view = add_moment_layout.findViewById<AppCompatImageView>(R.id.story_avatar_imageview)
                                view.loadCircleImage(avatarThumbnail, R.drawable.ic_placeholder_avatar)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        DocumentChange.Type.ADDED -> {
                        }
                        DocumentChange.Type.REMOVED -> {
                        }
                    }
                }
            })


        // The topic is named after the user's uid, the same topic the sign-out path above
        // unsubscribes from.
        FirebaseMessaging.getInstance()
            .subscribeToTopic(FirebaseAuth.getInstance().currentUser?.uid.toString())

        // Tapping the add-moment tile opens the camera to record a new moment.
        add_moment_layout.setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            startActivity(intent)
        }

        // On the first tab the button selects the send item, and setSelectedItemId fires the
        // navigation listener below. On the second tab it opens search with isMessaging set, while
        // the bottom-bar search clears that flag.
        fab1.setOnClickListener {
            if (tabLayout.getSelectedTabPosition() == 0) {
                main_activity_bottom_bar.setSelectedItemId(R.id.action_send)
            } else {
                if (currentFragment !== CurrentFragment.SEARCH) {
                    isMessaging = true
                    htab_appbar.visibility = View.GONE
                    pager.visibility = View.GONE
                    replaceFragment(this, SearchFragment.newInstance(this), R.id.fragment_container, "SEARCH_FRAGMENT")
                    currentFragment = CurrentFragment.SEARCH
                }
            }
        }

        // Returning true marks the item as selected. Returning false leaves the bar as it was, so
        // selecting the screen already shown changes nothing.
        main_activity_bottom_bar.setOnNavigationItemSelectedListener { item ->
            when (item.getItemId()) {
                // Going home pops the container fragment and restores the views the other branches
                // hid.
                R.id.home -> {
                    if (currentFragment !== CurrentFragment.HOME) {
                        popCurrentFragment(this)
                        htab_appbar.visibility = View.VISIBLE
                        pager.visibility = View.VISIBLE
                        test.visibility = View.VISIBLE
                        fab1.visibility = View.VISIBLE
                        currentFragment = CurrentFragment.HOME
                        return@setOnNavigationItemSelectedListener true
                    } else {
                        return@setOnNavigationItemSelectedListener false
                    }
                }

                R.id.action_search -> {
                    if (currentFragment !== CurrentFragment.SEARCH) {
                        isMessaging = false
                        htab_appbar.visibility = View.GONE
                        pager.visibility = View.GONE
                        replaceFragment(this, SearchFragment.newInstance(this), R.id.fragment_container, "SEARCH_FRAGMENT")
                        currentFragment = CurrentFragment.SEARCH
                        return@setOnNavigationItemSelectedListener true
                    } else {
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                R.id.action_send -> {
                    if (currentFragment !== CurrentFragment.SEND) {
                        htab_appbar.visibility = View.GONE
                        pager.visibility = View.GONE
                        // Unlike search, the send screen is added with a null tag.
                        replaceFragment(this, SendTweetFragment.newInstance(this), R.id.fragment_container, null)
                        currentFragment = CurrentFragment.SEND
                        return@setOnNavigationItemSelectedListener true
                    } else {
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
        }


        tabLayout = findViewById(R.id.tab_layout)
        // Tab titles go through capitalize, so a resource string "SOCIAL" shows as "Social".
        val capsTitle = capitalize(getString(R.string.tab_layout_social))

        tabLayout.addTab(tabLayout.newTab().setText(capsTitle))
        val capsTitleMessagin = capitalize(getString(R.string.tab_layout_messaging))

        // String.capitalize only upper-cases the first character, which capitalize has already
        // done.
        tabLayout.addTab(tabLayout.newTab().setText(capsTitleMessagin.capitalize()))

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        val viewPager = this.findViewById<ViewPager>(R.id.pager)
        // The adapter gets one page per tab, so two here.
        val adapter = HomePagerAdapter(supportFragmentManager, tabLayout.tabCount, this)

        viewPager.adapter = adapter
        // Pager and tabs are kept in step both ways: a page change selects its tab, and a tab tap
        // sets the page.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.getTabAt(viewPager.currentItem)?.select()
            }
        })
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        htab_appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, _ ->
        })


        // With no chatId extra, getStringExtra returns null, the !! throws, and the catch leaves
        // chatId empty, so the chat jump below is skipped.
        var chatId = ""
        try {
            chatId = intent.getStringExtra("chatId")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (chatId != "") {
            // A launch carrying a chatId switches to the messaging page and opens that
            // conversation on top.
            viewPager.setCurrentItem(1, true)
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra("chatId", chatId)
            startActivity(intent)
        }
    }


    /**
     * Sets up the horizontal strip and, when the emitted list has no repeated uids, replaces every
     * story listener with two new ones per story: one for its moments and one for its owner's
     * private groups. If two entries share a uid, distinctBy drops one, the sizes differ, and the
     * existing listeners stay as they are.
     */
    private fun initStories(response : ArrayList<Stories>, size: Int, userId: String) {

        val layoutManager = LinearLayoutManager(this@MainActivity)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        stories_list!!.layoutManager = layoutManager
        stories_list.adapter = adapterStoriesListAdapter


        // Keeps the first story for each uid; uids [a, b, a] give [a, b].
        val listStories = response.distinctBy { it.uid }


        listStoriesWitchCanSee = listStories as ArrayList<Stories>


        if (listStoriesWitchCanSee.size == response.size) {
            // The old listeners are removed first, so each story carries only the listeners of the
            // latest list.
            momentListeners.forEach { it.remove() }
            momentListeners.clear()
            listStoriesWitchCanSee.forEach { storyItem ->
                getMomentsListOfStory(storyItem,
                    userId,
                    listStoriesWitchGroups.indexOf(storyItem),
                    listStoriesWitchGroups.size)

                // Matches private groups owned by the story's owner whose usersId lists this user.
                momentListeners += firebaseDatabase.collection(BRANCHES.USER_GROUPS)
                    .whereEqualTo("ownerId", storyItem.uid)
                    .whereEqualTo("isPrivate", true)
                    .whereArrayContains("usersId", uidResult).addSnapshotListener(
                        EventListener<QuerySnapshot> { documents: QuerySnapshot?, e: FirebaseFirestoreException? ->
                            // In the owner's private group: the owner's private moments may be seen.
                            if (documents != null && !documents.isEmpty) storyItem.canSeen = true
                        })
            }
        }

    }

    /**
     * Listens to the owner's moments dated after a cutoff 24 hours before registration, oldest
     * first. The cutoff is fixed when the listener is made, so a moment that ages past 24 hours
     * stays until the listener is replaced. Each ADDED change appends a moment, stores the list on
     * the story and starts that moment's seen-by lookup. Each REMOVED change drops the moment from
     * the displayed list and redraws.
     */
    private fun getMomentsListOfStory(story: Stories,userId: String, indexOfStory: Int, nombreOfStories: Int) {
        val cal = Calendar.getInstance()
        // Subtracting one Calendar.DATE keeps the wall-clock time, so across a daylight-saving
        // change the window is 23 or 25 hours.
        cal.add(Calendar.DATE, -1)
        val date24hAgo = cal.time

        // Shared by every change this listener reports, so the story's momentzs grows in date
        // order across snapshots.
        val moments = ArrayList<Moment>()
        momentListeners += firebaseDatabase.collection("moments/" + story.uid + "/moments")
            .whereGreaterThan("date", date24hAgo)
            .orderBy("date", Query.Direction.ASCENDING).addSnapshotListener(EventListener<QuerySnapshot> { snapshot, e ->
                if (e != null) {
                    return@EventListener
                }

                // A non-null error has already returned above, so a snapshot is present here.
                for (dc in snapshot!!.documentChanges) {
                    when (dc.type) {
                        DocumentChange.Type.ADDED -> {
                            Log.d("New moment", ": " + dc.document.data)


                            val moment = Moment()

                            var map = dc.document.data as HashMap<String, Any>
                            // Moments need a date timestamp; without one the !! throws inside the
                            // listener.
                            val timestamp = dc.document.getTimestamp("date")

                            // The timestamp is written out as Date.toString text and parsed back
                            // with that text's pattern in English, so moment.date is a Date
                            // rebuilt from that text.
                            val time = timestamp!!.toDate()
                            val timeString = time.toString()
                            val sdf = SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH)
                            val toDataNow = sdf.parse(timeString)
                            Log.d("dateMoment", toDataNow.toString())

                            moment.date = toDataNow

                            // isPrivate, type and url must be present with these types or the cast
                            // throws. The optional fields below default to an empty string or
                            // false.
                            moment.isPrivate = map["isPrivate"] as Boolean
                            moment.type = map["type"] as String
                            moment.url = map["url"] as String
                            if (map["adsUrl"] != null) {
                                moment.adsUrl = map["adsUrl"] as String
                            } else {
                                moment.adsUrl = ""
                            }
                            if (map["ads"] != null) {
                                moment.ads = map["ads"] as Boolean
                            } else {
                                moment.ads = false
                            }
                            if (map["unityAndroidId"] != null) {
                                moment.unityAndroidId = map["unityAndroidId"] as String
                            } else {
                                moment.unityAndroidId = ""
                            }
                            if (map["unityIosId"] != null) {
                                moment.unityIosId = map["unityIosId"] as String
                            } else {
                                moment.unityIosId = ""
                            }
                            moment.idUser = story.uid
                            moment.idMoment = dc.document.id
                            // seenBy is a reference to a separate document holding the viewers'
                            // list, which fetchSeenByAllMoments reads.
                            moment.seenBy = map["seenBy"] as DocumentReference
                            moment.hasBeenSeen = false
                            moments.add(moment)
                            story.momentzs = moments

                            // moments.lastIndex points at the moment just appended.
                            fetchSeenByAllMoments(
                                story,
                                userId,
                                indexOfStory,
                                moments.lastIndex,
                                nombreOfStories
                            )
                        }
                        // Changes to an existing moment are only logged.
                        DocumentChange.Type.MODIFIED -> {
                            Log.d("Modified moment", ": " + dc.document.data)

                        }
                        DocumentChange.Type.REMOVED -> {
                            // The removal is applied to the displayed list, with the story found
                            // by uid. A story or moment not in that list is skipped.
                            if (listStoriesWithMomentSeenBy != null) {
                                val story = listStoriesWithMomentSeenBy.firstOrNull { it.uid == story.uid }
                                val indexStory = listStoriesWithMomentSeenBy.indexOf(story)
                                if (story != null) {
                                    if (story.momentzs.size > 0) {
                                        val moment =
                                            story.momentzs.firstOrNull { it.idMoment == dc.document.id }
                                        if (moment != null) {
                                            val indexMoment = story.momentzs.indexOf(moment!!)
                                            listStoriesWithMomentSeenBy.get(indexStory).momentzs.removeAt(indexMoment)

                                            // The story's seen count drops by one for each removed
                                            // moment.
                                            listStoriesWithMomentSeenBy.get(indexStory).totalMomentsSee =
                                                listStoriesWithMomentSeenBy.get(indexStory).totalMomentsSee - 1
                                            // A story whose last moment is removed leaves the
                                            // strip, and the strip is then redrawn.
                                            if (listStoriesWithMomentSeenBy.get(indexStory).momentzs.size == 0) {
                                                listStoriesWithMomentSeenBy.removeAt(indexStory)
                                            }
                                            initAdapter(listStoriesWithMomentSeenBy, false, listStoriesWithMomentSeenBy.size, userId)
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            })
    }

    /**
     * With showSkeletonView set, it binds a shimmer placeholder with one row per story. Otherwise
     * it orders a non-empty list with the user's own story first and the others in their given
     * order, records the own story in the Singleton, and hands the result to the adapter. For
     * userId u1 and stories [u2, u1, u3] the result is [u1, u2, u3]; with no u1 story it is [u2,
     * u3]. An empty list leaves the strip unchanged.
     */
    private fun initAdapter(response: ArrayList<Stories>, showSkeletonView: Boolean, size: Int, userId: String) {

        if (showSkeletonView) {
            if (listSortedStories.size > 0) {
                listSortedStories.clear()
            }

            skeletonScreen = Skeleton.bind(stories_list)
                .adapter(adapterStoriesListAdapter)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(response.size)
                .load(R.layout.item_story_skeleton)
                .show()
        } else {
            if (response.isNotEmpty()) {
                response.sortedBy { it.uid != userId }
                // After a render, listFinal and sortedStories refer to one list, so these clears
                // empty that shared list before it is rebuilt.
                listFinal.clear()
                sortedStories.clear()
                mystories = response.firstOrNull { it.uid == userId }
                if (mystories != null) {
                    sortedStories.add(0, mystories!!)

                    listStoriesOther = ArrayList<Stories>(response.filter { it.uid != userId })
                    sortedStories.addAll(listStoriesOther)

                    listFinal = sortedStories

                    // Only this branch updates Singleton.myStories; when the own story is absent,
                    // the Singleton keeps its earlier value.
                    Singleton.instance(this@MainActivity).myStories = mystories
                    adapterStoriesListAdapter.addAll(listFinal)
                    stories_list.adapter = adapterStoriesListAdapter
                    adapterStoriesListAdapter.notifyDataSetChanged()
                } else {
                    listStoriesOther =
                        ArrayList<Stories>(response.filter { it.uid != userId })
                    sortedStories = listStoriesOther
                    listFinal = sortedStories
                    adapterStoriesListAdapter.addAll(listFinal)
                    stories_list.adapter = adapterStoriesListAdapter
                    adapterStoriesListAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Rebuilds the displayed list from the stories that now hold moments, then reads the given
     * moment's seenBy document. If that document's seenBy list contains userId, the moment is
     * marked seen and the story's count rises by one; the strip is redrawn whenever the field
     * exists. A document without the field leaves the moment unseen and causes no redraw.
     */
    private fun fetchSeenByAllMoments(
        storyWithMoment: Stories,
        userId: String,
        indexOfStory: Int,
        indexMoment: Int,
        nombreOfStories: Int
    ) {
        // A new list, but it holds the same Stories objects, so moment changes made on a story
        // show in both lists.
        listStoriesWithMomentSeenBy = ArrayList(listStoriesWitchCanSee.filter { it.momentzs.isNotEmpty() })

        val moment = storyWithMoment.momentzs.get(indexMoment)
        // The lookup is asynchronous, so the redraw happens in its callback, after the list above
        // has been rebuilt.
        moment.seenBy.get().addOnSuccessListener { snapshot ->
            if (snapshot.get("seenBy") != null) {
                if ((snapshot.get("seenBy") as List<String>).contains(
                        userId
                    )
                ) {
                    moment.hasBeenSeen = true
                    storyWithMoment.totalMomentsSee = storyWithMoment.totalMomentsSee + 1
                } else {
                    moment.hasBeenSeen = false
                }

                initAdapter(listStoriesWithMomentSeenBy, false, listStoriesWithMomentSeenBy.size, userId)

            }
        }
    }


    /**
     * Shows a two-step tour: a full-screen welcome overlay first, then a circle around the header
     * avatar. setClosedOnTouchedOutside lets a touch close each step, and when the tour ends the
     * flag is saved so onCreate does not start it again.
     */
    private fun launchSpotlight() {
        val context = this

        val rl = FrameLayout(context)

        val layoutInflater = LayoutInflater.from(context)
        val targets = ArrayList<CustomTarget>()

        // Get the CustomTarget 1 view and build the target
        val yourCustomView = layoutInflater.inflate(R.layout.spotlight_header_imageview, rl)
        val target1 = CustomTarget.Builder(this)
            .setPoint(home_avatar_layout)
            .setShape(Circle(home_avatar_layout.width.toFloat() / 2))
            .setOverlay(yourCustomView)
            .build()

        // Get the CustomTarget 2 view and build the target
        val yourCustomView2 = layoutInflater.inflate(R.layout.spotlight_welcome, FrameLayout(context))
        // The same attach-and-return applies here, so the welcome text is found inside the new
        // FrameLayout.
        val textView: TextView = yourCustomView2.findViewById(R.id.welcome_text)
        val welcomeText = textView.text.toString()
        val coloredText = SpannableString(welcomeText)
        val insta = "Insta"
        val fb = "Fb"
        val snap = "Snap"
        val insta_color = Color.rgb(176, 13, 201)
        val insta_color_span = ForegroundColorSpan(insta_color)
        val fb_color = Color.rgb(94, 128, 207)
        val fb_color_span = ForegroundColorSpan(fb_color)
        val snap_color = Color.rgb(240, 248, 1)
        val snap_color_span = ForegroundColorSpan(snap_color)
        // Each word's first occurrence in the welcome text gets its own colour span.
        val indexOfInsta = welcomeText.indexOf(insta)
        val indexOfSnap = welcomeText.indexOf(snap)
        val indexOfFb = welcomeText.indexOf(fb)
        coloredText.setSpan(insta_color_span, indexOfInsta, indexOfInsta + insta.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        coloredText.setSpan(snap_color_span, indexOfSnap, indexOfSnap + snap.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        coloredText.setSpan(fb_color_span, indexOfFb, indexOfFb + fb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.setText(coloredText)
        val target2 = CustomTarget.Builder(this)
            .setPoint(0f, 0f)
            .setShape(Circle(0f))
            .setOverlay(yourCustomView2)
            .build()

        // target2 is added first, so the welcome shows before the avatar highlight.
        targets.add(target2)
        targets.add(target1)
        // Create the spotlight
        val spotlight = Spotlight.with(this)
            .setOverlayColor(R.color.background)
            .setDuration(1L)
            .setAnimation(null)
            .setTargets(targets)
            .setClosedOnTouchedOutside(true)
            .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                override fun onStarted() {
                }

                override fun onEnded() {
                    val editor = sharedPref.edit()
                    editor.putBoolean("spotlight_welcome", true)
                    editor.apply()
                }
            })


        spotlight.start()

    }


    /**
     * The first tab's title becomes "Inbox", with the count appended when it is not zero: 3 gives
     * "Inbox (3)". This replaces the title set in onCreate.
     */
    fun countInbox(countInbox: Int) {
        if (countInbox == 0) {
            tabLayout.getTabAt(0)!!.text = "Inbox"
        } else {
            tabLayout.getTabAt(0)!!.text = "Inbox (" + countInbox + ")"
        }
    }

    /**
     * The same pattern on the second tab: 0 gives "Requests" and 2 gives "Requests (2)".
     */
    fun countRequest(countRequest: Int) {
        if (countRequest == 0) {
            tabLayout.getTabAt(1)!!.text = "Requests"
        } else {
            tabLayout.getTabAt(1)!!.text = "Requests (" + countRequest + ")"
        }
    }

    /**
     * Swaps the bottom bar's icon tint for the unselected colour selector; setCheckedItemsInMenu
     * puts back the normal selector.
     */
    private fun setAllUnCheckedItemsInMenu() {
        @SuppressLint("ResourceType")
        val colors = ContextCompat.getColorStateList(this, R.color.selector_bottom_bar_item_unselected)
        main_activity_bottom_bar.itemIconTintList = colors
    }

    private fun setCheckedItemsInMenu() {
        @SuppressLint("ResourceType")
        val colors = ContextCompat.getColorStateList(this, R.color.selector_bottom_bar_item)
        main_activity_bottom_bar.itemIconTintList = colors
    }

    /**
     * Child 0 of the material bottom navigation view is its menu view. Each item's icon view is
     * resized to 40dp square and the floating button to 60dp square. applyDimension converts dp to
     * pixels, so 40dp at density 3.0 becomes 120 px.
     */
    private fun changeSizeOfIconsInBottomBar() {
        val bottomBar = main_activity_bottom_bar.getChildAt(0) as BottomNavigationMenuView

        val count = bottomBar.childCount

        for (i in 0 until count) {
            val v = bottomBar.getChildAt(i).findViewById<View>(R.id.navigation_bar_item_icon_view)
            val lp = v.layoutParams

            lp.height =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, this.resources.displayMetrics)
                    .toInt()
            lp.width =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, this.resources.displayMetrics)
                    .toInt()

            v.layoutParams = lp
        }

        val fab = findViewById<LottieAnimationView>(R.id.fab1)
        val fabLayoutParams = fab!!.layoutParams

        fabLayoutParams!!.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            this.resources.displayMetrics
        )
            .toInt()
        fabLayoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            this.resources.displayMetrics
        )
            .toInt()

        (findViewById<LottieAnimationView>(R.id.fab1)).layoutParams = fabLayoutParams
    }

    override fun onResume() {
        super.onResume()
        // Coming back to this screen clears every notification the app has posted.
        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        val viewTreeObserver = root_view.viewTreeObserver

        // Paired with the removal in onPause; both use the same listener instance.
        viewTreeObserver.addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener)
        hideKeyboard(this)

        // The flag is refreshed from the system's notification setting on every resume and then
        // read back just below to choose whether the banner shows.
        getApplicationContext().getSharedPreferences("notifications", Context.MODE_PRIVATE)
            .edit().putBoolean(
                "notificationsEnabled", NotificationManagerCompat.from(getApplicationContext())
                    .areNotificationsEnabled()
            ).commit()

        // Hides the overlay that onStoryClicked shows.
        findViewById<View>(R.id.overlay).visibility = View.GONE

        if (getApplicationContext().getSharedPreferences("notifications", Context.MODE_PRIVATE)
                .getBoolean("notificationsEnabled", false)
        ) {
            notificationsDisabled.visibility = View.GONE
        } else {
            notificationsDisabled.visibility = View.VISIBLE
            // The banner opens this app's notification settings page; the action and the package
            // extra are given as literal strings.
            notificationsDisabled.setOnClickListener {
                var intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(
                        "android.provider.extra.APP_PACKAGE",
                        getPackageName()
                    );
                startActivity(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val viewTreeObserver = root_view.viewTreeObserver
        viewTreeObserver.removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener)
    }

    // Kept as a single listener instance so that onPause removes the one added in onResume
    private val mLayoutKeyboardVisibilityListener = ViewTreeObserver.OnGlobalLayoutListener {
        // get screen frame rectangle
        val r = Rect()
        // Example: a root view 2000 px tall whose visible frame ends at 1200 px leaves an 800 px
        // gap. That is above the 300 px threshold, so the keyboard counts as shown. A bottom inset
        // smaller than 15% of the height counts as hidden.
        root_view.getWindowVisibleDisplayFrame(r)

        // get screen height
        val screenHeight = root_view.rootView.height

        // calculate keyboard height
        val keyboardHeight = screenHeight - r.bottom

        // check if keyboard is visible
        // we use screen size ratio instead of absolute size
        val isKeyboardShown = keyboardHeight > screenHeight * 0.15

        // check current keyboard visibility state
        if (keyboardVisible != isKeyboardShown) {
            if (isKeyboardShown) {
                // keyboard is being shown
                onKeyboardShown()
            } else {
                // keyboard is being hidden
                onKeyboardHidden()
            }
        }

        // update current state
        keyboardVisible = isKeyboardShown

    }

    /**
     * The bottom bar hides and the container's margins go to zero, so the fragment takes the freed
     * space. On MY_WORLD the button is left as it is.
     */
    private fun onKeyboardShown() {
        main_activity_bottom_bar.hideGONE()
        if (currentFragment !== CurrentFragment.MY_WORLD)
            fab1.hideGONE()
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.MATCH_PARENT
        )
        params.setMargins(0, 0, 0, 0)
        (findViewById<FrameLayout>(R.id.fragment_container)).layoutParams = params
    }

    private fun onKeyboardHidden() {
        // The bar, the button and a 55-pixel bottom margin come back 100 ms after the hide is seen
        // rather than at once. setMargins takes pixels, so the 55 is not scaled by density.
        Handler().postDelayed({
            main_activity_bottom_bar.show()
            if (currentFragment !== CurrentFragment.MY_WORLD)
                fab1.show()
            val params = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
            )
            params.setMargins(0, 0, 0, 55)
            (findViewById<FrameLayout>(R.id.fragment_container)).layoutParams = params
        }, 100)
    }

    /**
     * Method to handle events called when posted by a subscriber
     */
    @Subscribe
    fun onEvent(event: MyCustomEvent) {
        // Event strings work as follows. "subscribes" opens My World and "subscribers" opens
        // Following. "finish" goes home only from those two screens. "refreshStories" recreates
        // the activity, which runs onDestroy and then a fresh onCreate, rebuilding every story
        // listener.
        if (event.data.equals("subscribes")) {
            showMyWorldFragment()
        } else if (event.data.equals("subscribers")) {
            showFollowingFragment()
        } else if (event.data.equals("finish")) {
            if (currentFragment === CurrentFragment.MY_WORLD || currentFragment === CurrentFragment.FOLLOWING) {
                hideKeyboard(this)
                htab_appbar.visibility = View.VISIBLE
                pager.visibility = View.VISIBLE
                test.visibility = View.VISIBLE
                fab1.visibility = View.VISIBLE
                val item = main_activity_bottom_bar.menu.getItem(0)
                item.setChecked(true)
                popCurrentFragment(this)
                currentFragment = CurrentFragment.HOME
            }
        } else if (event.data.equals("refreshStories")) {
            this.recreate()
        }
    }

    /**
     * Fills both avatars from the user's thumbnail, makes the header avatar open the profile
     * screen, and attaches three Realtime Database listeners whose callbacks are empty.
     */
    private fun loadUserHeader(user: User) {
        val username = "@" + user.username
        username.toLowerCase()

        val avatar = findViewById<AppCompatImageView>(R.id.home_avatar_imageview)
        avatar.loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)

        val view = add_moment_layout.findViewById<AppCompatImageView>(R.id.story_avatar_imageview)
        view.loadCircleImage(user.avatarThumbnail, R.drawable.ic_placeholder_avatar)

        (findViewById<AppCompatImageView>(R.id.home_avatar_imageview)).setOnClickListener {
            val intent = Intent(this, HomeProfile::class.java)
            startActivity(intent)
        }

        // This is the Realtime Database, a separate store from the Firestore field of the same
        // name, which this local name shadows.
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val hasReadReference =
            firebaseDatabase.reference.child("chatsPerUser-hasReadLastMessage").child(user.uid)

        // Ordering by value with equalTo(false) and limitToFirst(1) selects at most one child
        // under this user's node whose value is false.
        val unreadQuery = hasReadReference.orderByValue().equalTo(false).limitToFirst(1)

        unreadQuery.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
            }
        })

        // Per-user follower and following totals are kept under counters, one child per user id.
        val followersRef = firebaseDatabase.reference.child("counters").child("totalFollowers")
            .child(user.uid)
        followersRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
            }
        })

        val followingRef = firebaseDatabase.reference.child("counters").child("totalFollowing")
            .child(user.uid)
        followingRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        isAppRunning = false
        // The stored listeners are detached so no snapshot callback reaches this destroyed
        // activity.
        momentListeners.forEach { it.remove() }
        tokenListener?.remove()


        // The whole directory that FileUtils.getRootDirPath returns for this app is deleted as the
        // screen closes.
        val rootDir = FileUtils.getRootDirPath(
            this.applicationContext
        )
        deleteRecursive(File(rootDir))
    }

    /**
     * Children go before their directory, since File.delete removes only an empty directory. A
     * failed delete returns false and is not checked.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)
        fileOrDirectory.delete()
    }

    /**
     * CHAT marks an activity opened on top rather than a fragment in the container; STATISTICS is
     * the one screen that back returns to MY_WORLD from.
     */
    private enum class CurrentFragment {
        HOME, SEARCH, SEND, MY_WORLD, STATISTICS, FOLLOWING, CHAT
    }

    companion object {
        /**
         * True from this activity's onCreate until its onDestroy.
         */
        @JvmStatic
        var isAppRunning = false
        var refreshStories = false

        /**
         * Set when the profile fetch in onCreate succeeds; reading it before then throws.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var CurrentUser: User

        /**
         * Created in each onCreate, so a recreate replaces it.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var createMomentInstance: CreateMomentFirebase

        /**
         * True when search was opened by the button on the messaging tab, and false when it was
         * opened from the bottom bar.
         */
        var isMessaging = false
        /**
         * A plain intent with no extras, so the chatId jump in onCreate does not happen.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}
