/*
 * Shows one user's profile and handles follow, unfollow, block, unblock, report and share actions
 * for it. The profile id comes from the "userId" extra, or from the signed-in user when that extra
 * is absent. initialize() loads the profile's Firestore document into user and fills the header,
 * links, certified badge and block and follow state. Two Realtime Database listeners keep the
 * follower and following counters current until onDestroy removes them. The follow button's label
 * serves as the follow state that the click handler reads. Block records are found by a key made
 * of both user ids sorted and joined with "-". Sharing draws a profile card on a bitmap off the
 * main thread, saves it to Downloads and hands it to Instagram or DisplayImageAndShare.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.daldenia.impact.R
import com.daldenia.impact.model.MyCustomEvent
import com.daldenia.impact.model.User
import com.daldenia.impact.model.UserUpdated
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.screens.main.impact.AlertDialogUtils
import com.daldenia.impact.ui.screens.main.messaging.message.MessageActivity
import com.daldenia.impact.ui.screens.main.subscriber.SubscribersActivity
import com.wooplr.spotlight.SpotlightView

import java.io.File
import java.io.FileOutputStream
import java.sql.Timestamp
import java.util.Date

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus

/**
 * Every Firestore and Realtime Database callback here is attached without an executor, so it runs
 * on the main thread after onCreate has returned and the view fields have been assigned.
 */
class HomeProfile : AppCompatActivity() {

    /**
     * Assigned in onCreate before initialize() runs; later code dereferences it with !!.
     */
    internal var auth: FirebaseAuth? = null

    /**
     * Set only in the success callback of initialize(). Until that callback runs, a read throws,
     * so the click handlers first check isInitialized.
     */
    lateinit var user: User

    /**
     * Holds the "spotlight_profile" flag that records whether the edit-profile tutorial has
     * already been shown.
     */
    internal lateinit var sharedPref: SharedPreferences
    /**
     * blockUser() compares this button's label with the block_user string to choose between
     * blocking and unblocking.
     */
    internal lateinit var blockButton: AppCompatButton

    internal var database: FirebaseFirestore? = null

    internal var txtName: TextView? = null
    internal var txtDisplayName: TextView? = null
    internal var txtBiography: TextView? = null
    internal var userImageHome: ImageView? = null
    internal var btnFollow: TextView? = null
    internal var btnFollowLinear: FrameLayout? = null
    private var txtFollowers: TextView? = null
    private var txtFollowing: TextView? = null
    private var realDatabase: FirebaseDatabase? = null
    private var blockuser: Boolean = false
    private var btnChatLinear: LinearLayout? = null
    /**
     * Read from the "chat" extra. When true, the chat button stays hidden, because the screen was
     * opened from a conversation.
     */
    private var isFromChat = false
    internal var btnChat: AppCompatImageView? = null
    internal var txtLocation: TextView? = null
    internal var btneditprofile: TextView? = null
    internal var txtWebsite: TextView? = null

    lateinit var instagram: Button
    lateinit var twitter: Button
    lateinit var youtube: Button
    lateinit var facebook: Button

    lateinit var imgCheckCertified: LottieAnimationView

    // The counter and block listeners this screen attached; onDestroy removes them.
    private val counterListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()
    /**
     * Firestore listener registrations; onDestroy calls remove() on each one.
     */
    internal val registrations = ArrayList<ListenerRegistration>()

    /**
     * database and auth must be assigned before initialize(), because initialize() dereferences
     * both with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_my_home)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window
        }
        sharedPref = getSharedPreferences("spotlight_profile", Context.MODE_PRIVATE)
        database = FirebaseFirestore.getInstance()
        auth = FirebaseAuth.getInstance()
        // Resolves currentUserId and starts the asynchronous profile load. The views below are
        // looked up before its callback can run.
        initialize()
        userImageHome = findViewById(R.id.userImage)
        txtName = findViewById(R.id.name)
        txtDisplayName = findViewById(R.id.displayname)
        txtLocation = findViewById(R.id.country)
        txtFollowers = findViewById(R.id.followers)
        txtFollowing = findViewById(R.id.following)
        txtBiography = findViewById(R.id.plus)
        txtWebsite = findViewById(R.id.fragmentPublicScreenWebsiteDisplay)
        txtWebsite?.movementMethod = LinkMovementMethod.getInstance()

        // Resolves the id again and reads the "chat" flag. A missing extra makes getStringExtra
        // return null, and the !! throws, so the signed-in uid is used instead.
        try {
            currentUserId = intent!!.getStringExtra("userId")!!
            isFromChat = intent!!.getBooleanExtra("chat", false)
        } catch (e: Exception) {
            try {
                currentUserId = auth!!.currentUser!!.uid
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        realDatabase = FirebaseDatabase.getInstance()
        // Reads counters/totalFollowers/<profile id>. Realtime Database returns whole numbers as
        // Long, which is why the listener casts to Long.
        val followersRef = realDatabase?.reference!!.child("counters").child("totalFollowers").child(currentUserId)
        // The value listener stays attached until onDestroy and rewrites the count on every change.
        // A missing node shows 0.
        counterListeners.add(followersRef to followersRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var sum = 0
                // For example, a stored 1234 displays as "1234", and an absent node displays as
                // "0".
                sum = if (dataSnapshot.value != null) (dataSnapshot.value as Long).toInt() else 0
                txtFollowers?.text = sum.toString()
            }

            // A cancelled listener leaves the last value shown.
            override fun onCancelled(databaseError: DatabaseError) {

            }
        }))

        // Same pattern as the followers counter, reading counters/totalFollowing/<profile id>.
        val followingRef = realDatabase?.reference!!.child("counters").child("totalFollowing").child(currentUserId)
        counterListeners.add(followingRef to followingRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var sum = 0
                sum = if (dataSnapshot.value != null) (dataSnapshot.value as Long).toInt() else 0
                txtFollowing?.text = sum.toString()
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }))
        imgCheckCertified = findViewById(R.id.imgCheck)
        btnFollow = findViewById(R.id.btnFollow)
        btneditprofile = findViewById(R.id.btneditprofile)
        btnFollowLinear = findViewById(R.id.btnFollowLinear)
        btnChat = findViewById(R.id.btnChat)
        btnChatLinear = findViewById(R.id.btnChatLinear)
        instagram = findViewById(R.id.instagram)
        twitter = findViewById(R.id.twitter)
        youtube = findViewById(R.id.youtube)
        facebook = findViewById(R.id.facebook)

        // Posts a "finish" MyCustomEvent on the default EventBus before closing, so any subscriber
        // can react.
        findViewById<ImageView>(R.id.fragmentHomeBack).setOnClickListener {
            EventBus.getDefault().post(MyCustomEvent("finish"))
            finish()
        }

        // The subscribers list opens only for the viewer's own profile; on other profiles a tap
        // does nothing.
        findViewById<LinearLayout>(R.id.subscribers_layout).setOnClickListener {
            if (currentUserId == auth!!.currentUser!!.uid) {
                val intent = Intent(this, SubscribersActivity::class.java)
                startActivity(intent)
            }
        }

        // On the own profile, posts "subscribers" on EventBus and closes, leaving the subscriber
        // to show the subscriptions.
        findViewById<LinearLayout>(R.id.subscriptions_layout).setOnClickListener {
            if (currentUserId == auth!!.currentUser!!.uid) {
                EventBus.getDefault().post(MyCustomEvent("subscribers"))
                finish()
            }
        }

        findViewById<ImageView>(R.id.fragmentReport).setOnClickListener(ProfileMenuClickListener(this))

        // The list item saves the card and opens it in DisplayImageAndShare; the positive button
        // sends the card to an Instagram story.
        findViewById<ImageView>(R.id.btnShare).setOnClickListener {
            val options = arrayOf("Download image and share")
            AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme_Dialog))
                    .setItems(options) { _, _ ->
                        createImageShare(false)
                    }
                    .setPositiveButton("Share to Instagram") { _: DialogInterface, _: Int ->
                        createImageShare(true)
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
        }

        // First targets the Instagram app through setPackage. When that app is absent,
        // startActivity throws and the browser URL is tried instead. A user that has not loaded
        // yet also throws here and lands in the same handlers.
        instagram.setOnClickListener {
            try {
                val uri = Uri.parse("http://instagram.com/_u/${user!!.instagram}")
                val likeIng = Intent(Intent.ACTION_VIEW, uri)
                likeIng.setPackage("com.instagram.android")
                startActivity(likeIng)
            } catch (e: Exception) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/${user!!.instagram}")))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        twitter.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=${user!!.twitter}")))
            } catch (e: Exception) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/${user!!.twitter}")))
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }

        // There is no fallback here; a failure is only printed.
        youtube.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/${user!!.youtube}")))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // getFacebookPageURL decides whether the link opens in the Facebook app or in a browser.
        facebook.setOnClickListener {
            try {
                val facebookIntent = Intent(Intent.ACTION_VIEW)
                val facebookUrl = getFacebookPageURL("https://www.facebook.com/${user!!.facebook}")
                facebookIntent.data = Uri.parse(facebookUrl)
                startActivity(facebookIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // On the own profile, the edit button replaces the follow button, and chat is hidden.
        if (currentUserId == auth!!.currentUser!!.uid) {
            btnFollow?.visibility = View.GONE
            btneditprofile?.visibility = View.VISIBLE
            btneditprofile?.setOnClickListener {
                val intent = Intent(this@HomeProfile, SettingProfile::class.java)
                startActivity(intent)
            }
            btnChat?.visibility = View.GONE
        }

        if (isFromChat) {
            btnChat?.visibility = View.GONE
        }
        btnFollowLinear?.setOnClickListener {
            // Nothing to act on until the profile document has loaded.
            if (!::user.isInitialized) return@setOnClickListener
            // The follow button's current label decides the action. The unblock label unblocks,
            // either subscribe label means not yet following, and any other label asks to unfollow.
            if (btnFollow?.text == getString(R.string.unblock)) {
                unblock()
            } else if (btnFollow?.text == getString(R.string.subscribe) || btnFollow?.text == getString(R.string.subscribe_now)) {
                // Adult accounts are followed only after the ADULTCONTENT confirmation.
                if (user.adultAccount) AlertDialogUtils().displayDialog("ADULTCONTENT", null, this, null, null) else abonner()
            } else {
                // Unfollow needs confirmation. On OK, every followers document for this
                // follower/profile pair is deleted, and the button flips right away without
                // waiting for the deletes to finish.
                val alert = AlertDialog.Builder(this)
                alert.setTitle(getString(R.string.alert))
                // The message is the logoutsure string, a space, the profile's name and "?".
                alert.setMessage(getString(R.string.logoutsure) + " " + user!!.name + "?")
                alert.setPositiveButton(getString(R.string.ok)) { dialog, whichButton ->
                    database!!.collection(BRANCHES.FOLLOWERS).whereEqualTo("followerId", auth!!.currentUser!!.uid).whereEqualTo("userId", user.uid).get().addOnSuccessListener {
                        for (document in it.documents) {
                            document.reference.delete()
                        }
                    }
                    user.setFollow(false)
                    displayFollow()
                }

                alert.setNegativeButton(getString(R.string.cancel)) { dialog, whichButton -> }
                alert.show()
            }
        }

        // Both chat controls open MessageActivity with the loaded profile's uid as "userId".
        btnChatLinear?.setOnClickListener {
            if (!::user.isInitialized) return@setOnClickListener
            val intent = Intent(this, MessageActivity::class.java)
            intent.putExtra("userId", user!!.uid)
            startActivity(intent)
        }
        btnChat?.setOnClickListener {
            if (!::user.isInitialized) return@setOnClickListener
            val intent = Intent(this, MessageActivity::class.java)
            intent.putExtra("userId", user!!.uid)
            startActivity(intent)
        }
    }

    /**
     * Detaches every counter listener and Firestore registration. Without this, they would keep
     * firing into a destroyed screen.
     */
    override fun onDestroy() {
        counterListeners.forEach { (ref, listener) -> ref.removeEventListener(listener) }
        registrations.forEach { it.remove() }
        super.onDestroy()
    }

    /**
     * The tutorial runs only on the own profile, and only until launchSpotlight stores the flag.
     */
    override fun onResume() {
        super.onResume()
        if (currentUserId == auth!!.currentUser!!.uid) {
            if (!sharedPref.getBoolean("spotlight_profile", false)) {
                launchSpotlight()
            }
        }
    }

    /**
     * Follows the shown profile. The button switches to the unfollow look before any Firestore
     * work, so the UI responds immediately.
     */
    fun abonner() {
        user.setFollow(true)
        displayUnfollow()
        // AbonnerSnapshotListener adds the followers document, with the follower's own username,
        // name, avatar and badge, only when none exists yet for this pair.
        database?.collection(BRANCHES.FOLLOWERS)!!.whereEqualTo("followerId", auth!!.currentUser!!.uid).whereEqualTo("userId", user!!.uid).get().addOnSuccessListener(AbonnerSnapshotListener(this)).addOnSuccessListener {
                        // Adds a NEW_FOLLOWER notification only when none exists yet from this
                        // follower to this profile, so following again does not create a
                        // duplicate.
                        database!!.collection(BRANCHES.NOTIFICATION).whereEqualTo("fromUserId", auth!!.currentUser!!.uid)
                                .whereEqualTo("userId", user!!.uid)
                                .whereEqualTo("action", BRANCHES.NEW_FOLLOWER).get().addOnSuccessListener {
                                    if (it.isEmpty) {
                                        val notificationsList = HashMap<String, Any>()
                                        notificationsList["action"] = BRANCHES.NEW_FOLLOWER
                                        // Both date fields get a java.sql.Timestamp for the
                                        // current time.
                                        notificationsList["realDate"] = Timestamp(Date().time)
                                        notificationsList["date"] = Timestamp(Date().time)
                                        notificationsList["fromUserId"] = auth!!.currentUser!!.uid
                                        notificationsList["userId"] = user!!.uid
                                        database!!.collection(BRANCHES.NOTIFICATION).add(notificationsList)
                                    }
                                }
            // Marks the user as followed again, once the follower query has succeeded.
            user!!.setFollow(true)

            displayUnfollow()
        }.addOnFailureListener {
            it.printStackTrace()
        }
    }

    /**
     * Blocks or unblocks the shown profile, depending on blockButton's label.
     */
    fun blockUser() {
        displayUnfollow()
        btnChatLinear?.visibility = View.VISIBLE
        val list = ArrayList<String>()
        list.add(currentUserId)
        list.add(auth!!.currentUser!!.uid)
        // The pair key does not depend on who is viewing: sorting ids "b7" and "a3" gives "a3-",
        // then "a3-b7-", and trimming the last dash gives "a3-b7".
        list.sort()
        var usersConcatenated = ""
        for (item in list) {
            usersConcatenated += "$item-"
        }

        // Removes the trailing dash left by the loop, so the key matches the joinToString("-")
        // form used in initialize().
        if (usersConcatenated.endsWith("-")) {
            usersConcatenated = usersConcatenated.substring(0, usersConcatenated.length - 1)
        }
        if (blockButton.text == getString(R.string.block_user)) {
            btnChatLinear?.visibility = View.INVISIBLE
            blockuser = false
            // BlockUserListener records the block (this profile's id only, which unblock() removes
            // again), deletes the follow links both ways and archives the pair's open chat.
            database!!.collection(BRANCHES.USER_BLOCKED).whereEqualTo("usersConcatenated", usersConcatenated).get().addOnSuccessListener(BlockUserListener(this, usersConcatenated)).addOnSuccessListener {
                // After the block lookup succeeds, a BLOCKED_NOTIFICATION document naming the
                // signed-in user is added.
                database!!.collection(BRANCHES.BLOCKED_NOTIFICATION).add(hashMapOf("usersBlocked" to auth!!.currentUser!!.uid))
            }
            // The labels change right away, before the Firestore writes finish. The follow button
            // now reads unblock, so its next tap calls unblock().
            blockButton.text = getString(R.string.unblock)
            btnChatLinear?.visibility = View.INVISIBLE
            btnFollow?.text = getString(R.string.unblock)
            btnFollow?.setBackgroundResource(R.drawable.btnunsubscribe)
            btnFollow?.setTextColor(resources.getColor(R.color.grey_unsub))

            btnChat?.visibility = View.GONE
        } else {
            // Any other label is treated as a request to unblock.
            unblock()
        }
    }

    /**
     * Files a report on the shown profile with the given message.
     */
    fun reportUser(message: String) {
        // The reporter's own profile supplies the reporter fields
        database!!.collection(BRANCHES.USERS).document(auth?.currentUser?.uid ?: currentUserId).get().addOnSuccessListener {
            // If the reporter's document is missing, model is null, the !! throws inside this
            // callback, and no report is written.
            val model = it.toObject(UserUpdated::class.java)
            val reported = database!!.collection(BRANCHES.USER_REPORTED)
            // The report holds the reporter's email (empty when null), the reporter's id, the
            // message, the reported uid and the current time.
            reported.add(linkedMapOf(
                    "reporterEmail" to (if (model!!.email != null) model.email else ""),
                    "reporterId" to model.uid,
                    "message" to message,
                    "userReportedId" to user!!.uid,
                    "date" to Timestamp(System.currentTimeMillis())
            )).addOnSuccessListener {
            }.addOnFailureListener {
            }
        }.addOnFailureListener {
        }
    }

    /**
     * Waits for a global layout, so the edit button has its size and position before the spotlight
     * targets it. The listener removes itself on the first call, so the tutorial is built once per
     * launch.
     */
    private fun launchSpotlight() {
        btneditprofile!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    btneditprofile!!.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    btneditprofile!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                SpotlightView.Builder(this@HomeProfile).introAnimationDuration(400)
                        .enableRevealAnimation(true)
                        .performClick(true)
                        .fadeinTextDuration(400)
                        .headingTvColor(resources.getColor(R.color.white))
                        .headingTvSize(32)
                        .headingTvText("Edit profile")
                        .subHeadingTvColor(resources.getColor(R.color.white))
                        .subHeadingTvSize(16)
                        .subHeadingTvText("Change your name, bio and insert a link")
                        .maskColor(resources.getColor(R.color.transparent_black))
                        .target(btneditprofile)
                        .lineAnimDuration(400)
                        .lineAndArcColor(resources.getColor(R.color.white))
                        .dismissOnTouch(true)
                        .dismissOnBackPress(true)
                        .enableDismissAfterShown(false)
                        .usageId("spotlight_profile")
                        .show()
                // The flag is written once the spotlight is shown, so onResume does not start the
                // tutorial again.
                val editor = sharedPref.edit()
                editor.putBoolean("spotlight_profile", true)
                editor.apply()
            }
        })
    }

    /**
     * Called when the profile owner has blocked the viewer; both follow and chat controls are
     * hidden.
     */
    private fun userBlocked() {
        btnChatLinear?.visibility = View.INVISIBLE
        btnFollowLinear?.visibility = View.INVISIBLE
    }

    /**
     * Shows the follow and chat controls again.
     */
    internal fun userUnBlocked() {
        btnChatLinear?.visibility = View.VISIBLE
        btnFollowLinear?.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * Removes the shown profile's id from the usersBlocked array of the first block document
     * matching the pair key. If no document matches, nothing is written. The document itself is
     * kept, and the button is reset without waiting for the update.
     */
    internal fun unblock() {
        val list = ArrayList<String>()
        list.add(currentUserId)
        list.add(auth!!.currentUser!!.uid)
        list.sort()
        var usersConcatenated = ""
        for (item in list) {
            usersConcatenated += "$item-"
        }

        if (usersConcatenated.endsWith("-")) {
            usersConcatenated = usersConcatenated.substring(0, usersConcatenated.length - 1)
        }

        database!!.collection(BRANCHES.USER_BLOCKED).whereEqualTo("usersConcatenated", usersConcatenated).get().addOnSuccessListener {
            if (!it.isEmpty) {
                database!!.collection(BRANCHES.USER_BLOCKED).document(it.documents.first().id).update("usersBlocked", FieldValue.arrayRemove(currentUserId))
            }
        }
        displayFollow()
        btnChatLinear?.visibility = View.VISIBLE
    }

    private fun getFacebookPageURL(url: String): String {
        return try {
            val versionCode: Int = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            if (versionCode >= 3002850) {
                "fb://facewebmodal/f?href=$url"
            } else {
                url
            }
        } catch (e: PackageManager.NameNotFoundException) {
            url // normal web url
        }
    }

    /**
     * Sets the subscribe label, which the follow click handler reads as "not following".
     */
    internal fun displayFollow() {
        btnFollow?.setBackgroundResource(R.drawable.btnfollow)
        btnFollow?.setTextColor(resources.getColor(R.color.white))
        btnFollow?.visibility = View.VISIBLE
        btnFollow?.text = getString(R.string.subscribe)
    }

    /**
     * Sets the unsubscribe label, which the follow click handler treats as a request to unfollow.
     */
    internal fun displayUnfollow() {
        btnFollow?.setBackgroundResource(R.drawable.btnunsubscribe)
        btnFollow?.setTextColor(resources.getColor(R.color.grey_unsub))
        btnFollow?.visibility = View.VISIBLE
        btnFollow?.text = getString(R.string.unsubscribe)
    }

    /**
     * Id of the profile being shown. It is empty until initialize() or onCreate resolves it.
     */
    internal var currentUserId = ""

    /**
     * Resolves currentUserId and loads the profile. Both fallbacks log the chosen id to
     * Crashlytics. When no id can be found, the exception is recorded and the activity finishes.
     */
    private fun initialize() {
        try {
            currentUserId = intent!!.getStringExtra("userId")!!
            FirebaseCrashlytics.getInstance().log("HomeProfile - $currentUserId")
        } catch (e: Exception) {
            try {
                currentUserId = auth!!.currentUser!!.uid
                FirebaseCrashlytics.getInstance().log("HomeProfile - $currentUserId")
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("HomeProfile - no user ID")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                finish()
            }
        }

        try {
            // Any exception thrown while building or starting the read is caught by the outer try
            // and printed.
            database!!.collection(BRANCHES.USERS).document(currentUserId).get().addOnSuccessListener {
                // A missing document (e.g. a deleted account) leaves the profile unloaded.
                user = it.toObject(User::class.java) ?: return@addOnSuccessListener
                findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                try {
                    // The lightbox button opens a dialog that inflates custom_fullimage_dialog.
                    val openPhotoButton = findViewById<ImageView>(R.id.lightboxPopup)
                    openPhotoButton.setOnClickListener {
                        AlertDialog.Builder(this).setView(layoutInflater.inflate(R.layout.custom_fullimage_dialog, findViewById(R.id.ivProfileLightBoxContainer))).create().show()
                    }
                    if (user != null) {
                        // Certified accounts get the blue check animation and the hascertified
                        // caption.
                        if (user!!.isCertified) {
                            imgCheckCertified.setAnimation(R.raw.checked_done_blue_twitter)
                            findViewById<TextView>(R.id.txtCertifiedDisplay).text = getString(R.string.hascertified)
                        }
                        // The website row is hidden when the value is null or empty.
                        if (user.website.isNullOrEmpty()) {
                            txtWebsite?.visibility = View.GONE
                        } else {
                            txtWebsite?.visibility = View.VISIBLE
                            txtWebsite?.text = SpannableString(user.website)
                        }
                        if (auth!!.currentUser != null && currentUserId != auth!!.currentUser!!.uid) {
                            // The pair's block document has the key the writers use: both ids
                            // sorted and joined with "-". If this profile blocked the signed-in
                            // user, the follow and chat controls are hidden.
                            val key = listOf(currentUserId, auth!!.currentUser!!.uid).sorted().joinToString("-")
                            // The first query checks whether the profile owner blocked the
                            // signed-in viewer, meaning the viewer's id is in usersBlocked for
                            // this pair.
                            database!!.collection(BRANCHES.USER_BLOCKED).whereEqualTo("usersConcatenated", key).whereArrayContains("usersBlocked", auth!!.currentUser!!.uid).get().addOnSuccessListener {
                                if (!it.isEmpty)
                                    userBlocked()
                                else {
                                    userUnBlocked()
                                    // If the signed-in user blocked this profile, chat is hidden
                                    // and the follow button offers unblock, as after blockUser().
                                    database!!.collection(BRANCHES.USER_BLOCKED).whereEqualTo("usersConcatenated", key).whereArrayContains("usersBlocked", currentUserId).get().addOnSuccessListener {
                                        if (!it.isEmpty) {
                                            btnChat?.visibility = View.GONE
                                            btnFollow?.text = getString(R.string.unblock)
                                        } else btnChat?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else userUnBlocked()

                        // Glide shows the placeholder drawable until the avatar loads.
                        Glide.with(baseContext).load(user!!.avatar).apply(RequestOptions().placeholder(R.drawable.placeholder)).into(userImageHome!!)
                        // Shows the username with an "@" prefix and a trailing space.
                        txtName?.text = "@${user.username} "
                        txtDisplayName?.text = user!!.name
                        txtLocation?.text = user!!.location
                        if (user!!.biography.isNullOrEmpty()) {
                            txtBiography?.visibility = View.GONE
                        } else {
                            txtBiography?.visibility = View.VISIBLE
                            txtBiography?.text = user!!.biography
                        }
                        // Signed-out viewers always see the subscribe state; the own profile has none.
                        if (auth!!.currentUser != null && currentUserId != auth!!.currentUser!!.uid) {
                            // A followers document for this follower/profile pair means the viewer
                            // already follows, so the unfollow look is shown.
                            database!!.collection(BRANCHES.FOLLOWERS).whereEqualTo("followerId", auth!!.currentUser!!.uid).whereEqualTo("userId", user.uid).get().addOnSuccessListener {
                                if (!it.isEmpty)
                                    displayUnfollow()
                                else displayFollow()
                            }
                        } else if (currentUserId != auth!!.currentUser?.uid) {
                            displayFollow()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.addOnFailureListener { }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every start, so the profile, block state and follow state reload each time the
     * screen becomes visible, for example after returning from SettingProfile. On the first
     * launch, onCreate has already called initialize() once.
     */
    override fun onStart() {
        super.onStart()
        initialize()
    }

    /**
     * Builds the share card. share = true sends it to an Instagram story; false opens
     * DisplayImageAndShare.
     */
    fun createImageShare(share: Boolean) {
        // The card needs the loaded profile.
        if (!::user.isInitialized) return
        // Decoded resources are not mutable, so a mutable ARGB_8888 copy is made for the Canvas to
        // draw on.
        val mutableBitmap = BitmapFactory.decodeResource(resources, R.drawable.sharebackground).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(mutableBitmap)
        val paint = Paint()
        val textColor = Color.WHITE
        val textSize = 75F

        paint.color = textColor
        paint.textSize = textSize
        paint.isAntiAlias = true
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // Centres the text on a 720-pixel width. For a username 300 px wide, x = (720 - 300) / 2 =
        // 210.
        val x = (720 - paint.measureText("@${user.username}")) / 2
        val y = 200F
        canvas.drawText("@${user.username}", x, y, paint)
        // Glide's submit().get() blocks until the avatar is loaded, so this work runs on a new
        // thread instead of the main thread.
        thread(start = true) {
            try {
                val bitmap = Glide.with(this).asBitmap().load(user.avatar).submit().get()
                // The circular avatar is 400 px wide, drawn at x = 160, so it is centred in the
                // 720 width (160 + 400 + 160 = 720). Its top edge is at y = 250.
                canvas.drawBitmap(getCroppedBitmap(bitmap!!), 160F, 250F, Paint())
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // Each share of the same username overwrites impact-<username>.jpg in the public
                // Downloads folder.
                val filename = File(path, "impact-${user.username}.jpg")
                val out = FileOutputStream(filename)
                mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                // Asks the media scanner to index the new file, so gallery apps can list it.
                MediaScannerConnection.scanFile(this, arrayOf(filename.path), arrayOf("image/jpg")) { _, _ -> }
                if (share) {
                    // The file goes out as a content URI from the FileProvider with this
                    // authority, so the receiving app can read it without file-path access.
                    shareToInstagram(FileProvider.getUriForFile(this, "com.daldenia.impact.fileprovider", filename))
                } else {
                    startActivity(Intent(this, DisplayImageAndShare::class.java).putExtra("uri", FileProvider.getUriForFile(this, "com.daldenia.impact.fileprovider", filename).toString()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Scales the avatar to 400x400 and returns it cut to a circle with transparent corners.
     */
    fun getCroppedBitmap(bitmap: Bitmap): Bitmap {
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true)
        val output = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, scaledBitmap.width, scaledBitmap.height)
        paint.isAntiAlias = true
        // Clears the output to fully transparent, so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawCircle((scaledBitmap.width / 2).toFloat(), (scaledBitmap.height / 2).toFloat(), (scaledBitmap.width / 2).toFloat(), paint)

        // With SRC_IN, the avatar's pixels are kept only where the circle was painted. The
        // circle's colour itself never appears in the result.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(scaledBitmap, rect, rect, paint)
        return output
    }

    /**
     * Sends the image to Instagram's story composer with read permission on the URI. If no app
     * resolves the intent, nothing happens.
     */
    fun shareToInstagram(uri: Uri) {
        val shareIntent = Intent("com.instagram.share.ADD_TO_STORY")
        shareIntent.setDataAndType(uri, "image/jpeg")
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (packageManager.resolveActivity(shareIntent, 0) != null) {
            startActivity(shareIntent)
        }
    }
}
