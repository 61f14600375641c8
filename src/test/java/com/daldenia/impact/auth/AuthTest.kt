/*
 * Drives AuthActivity's screens as a user would. Each test seeds accounts and documents through
 * FirebaseAuth and Firestore, opens the activity, then clicks and types into whichever fragment
 * sits in R.id.content. It then checks the fragment shown, snackbar and dialog texts, stored
 * documents and started activities. Every typed text moves the RxJava TestScheduler on by 300 ms
 * and idles the main looper, so the debounced live checks have answered before any assertion.
 * DecodingMediaStore lets picked photos decode to their real size, so the stored avatar sizes can
 * be measured.
 */
package com.daldenia.impact.auth

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.ui.screens.authorization.activity.AuthActivity
import com.daldenia.impact.ui.screens.authorization.login.ForgotPasswordFragment
import com.daldenia.impact.ui.screens.authorization.login.LogInFragment
import com.daldenia.impact.ui.screens.authorization.profile.NewProfileFragment
import com.daldenia.impact.ui.screens.authorization.signup.email.SignUpEmailFragment
import com.daldenia.impact.ui.screens.authorization.signup.phone.SignUpMobileFragment
import com.daldenia.impact.ui.screens.authorization.welcome.WelcomeFragment
import com.daldenia.impact.ui.screens.main.activity.MainActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.UsernameCheckServer
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/** Issue 7, jobs 2-7: welcome, log in, reset password, sign up by email, birthday and gender, create profile. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decode for real; one sandbox for the whole class, as the username-check port is one
@Config(shadows = [DecodingMediaStore::class])
class AuthTest {

    /** The sign-up form's 300 ms debounce runs on this clock instead of the wall clock. */
    private val clock = TestScheduler()

    /**
     * The scheduler handler must be in place before any activity is built, or the sign-up form's
     * debounce would be created on the real computation scheduler and never fire when clock
     * advances.
     */
    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The username check's AsyncTask runs on the calling thread, so its loopback request ends before idle().
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        UsernameCheckServer.start(18089)
    }

    /**
     * Puts RxJava's default schedulers back after each test, so the TestScheduler of one test
     * never drives the next one.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * screen() reads whatever fragment currently fills R.id.content, so each assertion checks
     * which fragment replaced the previous one.
     */
    @Test
    fun welcomeOpensLogInAndSignUp() {
        val auth = open()
        assertTrue(auth.screen() is WelcomeFragment)
        auth.click(R.id.welcomeScreenLogInButton)
        assertTrue(auth.screen() is LogInFragment)
        auth.click(R.id.toolbar_back_imageview)
        assertTrue(auth.screen() is WelcomeFragment)
        auth.click(R.id.welcomeScreenSignUpButton)
        assertTrue(auth.screen() is SignUpEmailFragment)
    }

    /**
     * With isSignupAllowedAndroid set to false, tapping Sign up stays on Welcome and shows a
     * dialog, and its accept button dismisses it.
     */
    @Test
    fun closedSignUpShowsTooManyDialog() {
        db().document("admin/config").update("isSignupAllowedAndroid", false)
        val auth = open()
        auth.click(R.id.welcomeScreenSignUpButton)
        assertTrue(auth.screen() is WelcomeFragment)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(TestSupport.visibleTexts(dialog.window!!.decorView).contains("Too many sign-ups right now. Please try again later."))
        dialog.findViewById<View>(R.id.dialog_accept_button)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    /**
     * With admin/config deleted the flag is missing, and sign-up opens just as if it were allowed.
     */
    @Test
    fun signUpOpensWhenTheConfigSaysNothing() {
        db().document("admin/config").delete()
        val auth = open()
        auth.click(R.id.welcomeScreenSignUpButton)
        assertTrue(auth.screen() is SignUpEmailFragment)
    }

    /**
     * Checks that an answer arriving after the user has left the form does not disturb the screen
     * they went back to.
     */
    @Test
    fun leavingSignUpWhileTheUsernameCheckAnswersReturnsToWelcome() {
        val auth = open()
        auth.click(R.id.welcomeScreenSignUpButton)
        auth.type(R.id.signup_email_edittext, "new@example.com")
        // setText is called without type() here, so the test itself steps the debounce and the
        // looper one stage at a time.
        auth.field(R.id.signup_username_edittext).setText("newbie")
        idle()
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).runOneTask() // the check runs; its answer waits for the main thread
        // click() idles the looper, so the queued answer is delivered only after the form's
        // fragment has been replaced.
        auth.click(R.id.toolbar_back_imageview)
        assertTrue(auth.screen() is WelcomeFragment)
    }

    /**
     * In these tests the screen after log in follows users/{uid}: with gender and name it is
     * MainActivity, with gender only NewProfileFragment, and without gender SignUpMobileFragment.
     */
    @Test
    fun logInOpensTheMainScreen() {
        val uid = account("ann@example.com", "ann", "gender" to 0, "name" to "Ann")
        val auth = logIn("ann@example.com", "secret123")
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertTrue(auth.isFinishing)
        assertEquals(uid, FirebaseAuth.getInstance().uid)
    }

    /**
     * account() signed Ann out, so after both failures nobody may be signed in and no activity may
     * have started.
     */
    @Test
    fun logInRejectsAWrongPasswordAndAnUnknownAccount() {
        account("ann@example.com", "ann", "gender" to 0, "name" to "Ann")
        val auth = logIn("ann@example.com", "wrong-one")
        assertEquals("The password is invalid or the user does not have a password.", auth.snack())
        // The form stays on LogInFragment after a failure, so the second attempt is retyped into
        // the same fields without reopening.
        auth.connect("bob@example.com", "secret123")
        assertTrue(auth.snack().startsWith("There is no user record"))
        assertTrue(auth.screen() is LogInFragment)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(auth).nextStartedActivity)
    }

    /**
     * The address is typed with spaces around it and still reaches Ann's account, then the flow
     * returns to LogInFragment with a snackbar.
     */
    @Test
    fun resetPasswordMailsAKnownAccountAndReturnsToLogIn() {
        account("ann@example.com", "ann")
        val auth = open()
        auth.click(R.id.welcomeScreenLogInButton)
        auth.click(R.id.login_forgot_password_textview)
        assertTrue(auth.screen() is ForgotPasswordFragment)
        auth.type(R.id.forgot_password_email_edittext, " ann@example.com ")
        auth.click(R.id.forgot_password_button)
        assertEquals("Check your email!", auth.snack())
        assertTrue(auth.screen() is LogInFragment)
    }

    /**
     * An empty field is rejected with error_empty_email. An unknown address gets the auth error,
     * and the screen stays on ForgotPasswordFragment.
     */
    @Test
    fun resetPasswordRejectsEmptyAndUnknownEmails() {
        val auth = open()
        auth.click(R.id.welcomeScreenLogInButton)
        auth.click(R.id.login_forgot_password_textview)
        auth.click(R.id.forgot_password_button)
        assertEquals(auth.getString(R.string.error_empty_email), auth.snack())
        auth.type(R.id.forgot_password_email_edittext, "nobody@example.com")
        auth.click(R.id.forgot_password_button)
        assertTrue(auth.snack().startsWith("There is no user record"))
        assertTrue(auth.screen() is ForgotPasswordFragment)
    }

    /**
     * Full sign-up: all three checks pass, the confirmation dialog is accepted, and the account
     * plus both user documents are created.
     */
    @Test
    fun signUpByEmailCreatesTheAccountAndOpensTheProfile() {
        val auth = signUpForm("newbie", "new@example.com", "secret1")
        // shown() filters its ids in a fixed order, so the expected lists follow that order; Next
        // is shown only when both name and mail are OK.
        assertEquals(listOf(NAME_OK, MAIL_OK, NEXT), auth.shown())
        auth.click(R.id.signup_next1_button)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(TestSupport.visibleTexts(dialog.window!!.decorView).contains(auth.getString(R.string.titleAlertSignup)))
        // The account is created only on this dialog button, not on Next, so no user exists until
        // after this click.
        dialog.findViewById<View>(R.id.dialog_buttonWithBackGrad)!!.performClick()
        idle()
        val uid = FirebaseAuth.getInstance().uid!!
        assertEquals(listOf("newbie", uid), doc("users/$uid").let { listOf(it["username"], it["uid"]) })
        // Map equality means users-private/{uid} holds exactly email and uid and no other field.
        assertEquals(mapOf("email" to "new@example.com", "uid" to uid), doc("users-private/$uid"))
        assertTrue(auth.screen() is NewProfileFragment)
    }

    /**
     * Each field's mark is recomputed after every debounced change, and Next stays hidden while
     * any mark is bad.
     */
    @Test
    fun signUpChecksUsernameEmailAndPasswordLive() {
        // The stored username and the users-private email are what the live checks collide with
        // below.
        val uid = account("old@example.com", "taken")
        db().document("users-private/$uid").set(mapOf("email" to "old@example.com", "uid" to uid))
        // "12345 " is six characters including the trailing space and "secret1" is seven; only the
        // first draws error_length_password when Next is tapped.
        val auth = signUpForm("taken", "fresh@example.com", "12345 ")
        assertEquals(listOf(NAME_BAD, MAIL_OK), auth.shown())
        auth.type(R.id.signup_username_edittext, "fresh")
        assertEquals(listOf(NAME_OK, MAIL_OK, NEXT), auth.shown())
        auth.type(R.id.signup_username_edittext, "a")
        assertEquals(listOf(NAME_BAD, MAIL_OK), auth.shown())
        // A username with a space is refused outright: the field gets an error and its text is
        // cleared, so the name mark turns bad.
        auth.type(R.id.signup_username_edittext, "two words")
        assertEquals("Space is not allowed", auth.field(R.id.signup_username_edittext).error)
        assertEquals("", auth.field(R.id.signup_username_edittext).text.toString())
        assertEquals(listOf(NAME_BAD, MAIL_OK), auth.shown())

        auth.type(R.id.signup_username_edittext, "fresh")
        auth.type(R.id.signup_email_edittext, "old@example.com")
        assertEquals(listOf(NAME_OK, MAIL_BAD), auth.shown())
        auth.type(R.id.signup_email_edittext, "fresh@example.com")
        assertEquals(listOf(NAME_OK, MAIL_OK, NEXT), auth.shown())
        auth.click(R.id.signup_next1_button)
        assertEquals(auth.getString(R.string.error_length_password), auth.field(R.id.signup_password_edittext).error)
        // A password error stops the flow before the confirmation dialog, so no account is
        // created.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /**
     * Ann has no gender, so logging in lands on the birthday and gender step. Its
     * signup_mobile_edittext holds the date, and signup_username_edittext opens the gender list.
     */
    @Test
    fun birthdayAndGenderAreStoredThenTheProfileOpens() {
        val uid = account("ann@example.com", "ann")
        val auth = logIn("ann@example.com", "secret123")
        assertTrue(auth.screen() is SignUpMobileFragment)
        // Months are zero-based in the picker, so month 4 shows as May: 1990, 4, 10 gives
        // "1990-05-10".
        auth.pickDate(R.id.signup_mobile_edittext, 1990, 4, 10)
        assertEquals("1990-05-10", auth.field(R.id.signup_mobile_edittext).text.toString())
        auth.click(R.id.signup_username_edittext)
        val genders = ShadowDialog.getLatestDialog() as AlertDialog
        // List position and stored code differ: item 1 shows "Woman" and stores 0, while item 0
        // stores 1 in the rotation test. Firestore returns integers as Long, hence 0L.
        shadowOf(genders.listView).performItemClick(1)
        idle()
        assertEquals("Woman", auth.field(R.id.signup_username_edittext).text.toString())
        auth.click(R.id.signup_next1_button)
        val user = doc("users/$uid")
        assertEquals(listOf("1990-05-10", 0L), listOf(day(user["dateOfBirthday"]), user["gender"]))
        assertTrue(auth.screen() is NewProfileFragment)
        assertEquals(uid, FirebaseAuth.getInstance().uid)
    }

    /**
     * After a rotation, both the step shown and the signed-in user must still be there, and the
     * step must still save.
     */
    @Test
    fun theBirthdayStepSurvivesARotation() {
        val uid = account("ann@example.com", "ann")
        val controller = Robolectric.buildActivity(AuthActivity::class.java).setup()
        idle()
        controller.get().click(R.id.welcomeScreenLogInButton)
        controller.get().connect("ann@example.com", "secret123")
        // recreate() builds a new activity instance, so the activity must be fetched again from
        // the controller afterwards rather than reused from before.
        controller.recreate()
        idle()
        val auth = controller.get()
        assertTrue(auth.screen() is SignUpMobileFragment)
        assertEquals(uid, FirebaseAuth.getInstance().uid)
        auth.pickDate(R.id.signup_mobile_edittext, 1990, 4, 10)
        auth.click(R.id.signup_username_edittext)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        idle()
        auth.click(R.id.signup_next1_button)
        assertEquals(1L, doc("users/$uid")["gender"])
        assertTrue(auth.screen() is NewProfileFragment)
    }

    /**
     * Birthday is checked before gender, and nothing is written to users/{uid} while either is
     * missing.
     */
    @Test
    fun birthdayAndGenderAreRequired() {
        val uid = account("ann@example.com", "ann")
        val auth = logIn("ann@example.com", "secret123")
        auth.click(R.id.signup_next1_button)
        assertEquals(auth.getString(R.string.error_birthday_empty), auth.field(R.id.signup_mobile_edittext).error)
        auth.pickDate(R.id.signup_mobile_edittext, 1990, 4, 10)
        auth.click(R.id.signup_next1_button)
        assertEquals(auth.getString(R.string.error_gender_empty), auth.field(R.id.signup_username_edittext).error)
        assertNull(doc("users/$uid")["gender"])
        assertTrue(auth.screen() is SignUpMobileFragment)
    }

    /**
     * Ann has a gender but no name, so logging in opens NewProfileFragment. users-private/{uid} is
     * created first because a save fails while it is missing, as the next test shows.
     */
    @Test
    fun createProfileStoresTheResizedAvatarAndNameThenOpensTheMainScreen() {
        val uid = account("ann@example.com", "ann", "gender" to 0)
        db().document("users-private/$uid").set(mapOf("email" to "ann@example.com", "uid" to uid))
        val auth = logIn("ann@example.com", "secret123")
        assertTrue(auth.screen() is NewProfileFragment)
        auth.type(R.id.new_profile_name_edittext, "Ann Lee")
        auth.pickDate(R.id.new_profile_birthdate_edittext, 1990, 4, 10)
        auth.click(R.id.new_profile_avatar)
        val pick = shadowOf(auth).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked photo is 2400x1600. The stored avatar is 1200x800 and the thumbnail 450x300,
        // both keeping the 3:2 ratio.
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo(auth, 2400, 1600)))
        idle()
        auth.click(R.id.new_profile_save_button)

        val user = doc("users/$uid")
        assertEquals("Ann Lee", user["name"])
        // Both images go under Storage/avatars, named avatar-{uid} and avatar-{uid}-thumbnail, and
        // users/{uid} holds their download URLs.
        val avatars = FirebaseStorage.getInstance().getReference("Storage").child("avatars")
        assertEquals(url(avatars.child("avatar-$uid").downloadUrl), user["avatar"])
        assertEquals(url(avatars.child("avatar-$uid-thumbnail").downloadUrl), user["avatarThumbnail"])
        assertEquals(listOf(1200, 800), size(user["avatar"] as String))
        assertEquals(listOf(450, 300), size(user["avatarThumbnail"] as String))
        // The birth date from this screen is stored in users-private, not in users.
        assertEquals("1990-05-10", day(doc("users-private/$uid")["dateOfBirthday"]))
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
    }

    /**
     * Saving checks the birthdate first, then the name, and only then writes; a failed write shows
     * a snackbar and starts nothing.
     */
    @Test
    fun createProfileNeedsBirthdateAndNameAndReportsAFailedSave() {
        val uid = account("ann@example.com", "ann", "gender" to 0)
        val auth = logIn("ann@example.com", "secret123")
        auth.click(R.id.new_profile_save_button)
        assertEquals(auth.getString(R.string.error_birthday_empty), auth.snack())
        auth.pickDate(R.id.new_profile_birthdate_edittext, 1990, 4, 10)
        auth.click(R.id.new_profile_save_button)
        assertEquals(auth.getString(R.string.error_empty_username), auth.snack())
        auth.type(R.id.new_profile_name_edittext, "Ann Lee")
        auth.click(R.id.new_profile_save_button)
        assertEquals("Couldn't save your profile, try again", auth.snack())
        assertNull(shadowOf(auth).nextStartedActivity)

        db().document("users-private/$uid").set(mapOf("email" to "ann@example.com", "uid" to uid))
        auth.click(R.id.new_profile_save_button)
        // Without a picked photo, no avatar field is written.
        assertEquals(listOf("Ann Lee", null), doc("users/$uid").let { listOf(it["name"], it["avatar"]) })
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
    }

    // ---- a user's steps

    private fun db() = FirebaseFirestore.getInstance()

    /** An account with users/{uid} holding [fields], signed out again. */
    private fun account(email: String, username: String, vararg fields: Pair<String, Any>): String {
        // Signing out afterwards means each test starts signed out, with the account ready for
        // logIn().
        val uid = TestSupport.signUp(email, username, *fields)
        FirebaseAuth.getInstance().signOut()
        return uid
    }

    private fun open(): AuthActivity {
        // Idling lets the first fragment attach, so screen() finds Welcome right away.
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        idle()
        return auth
    }

    private fun logIn(email: String, password: String): AuthActivity {
        val auth = open()
        auth.click(R.id.welcomeScreenLogInButton)
        auth.connect(email, password)
        return auth
    }

    private fun AuthActivity.connect(email: String, password: String) {
        type(R.id.login_email_or_phone_edittext, email)
        type(R.id.login_password_edittext, password)
        click(R.id.login_connect_button)
    }

    /** Opens the email sign-up, types the three fields and lets each live check answer. */
    private fun signUpForm(username: String, email: String, password: String): AuthActivity {
        // Each type() waits out the debounce, so every live check has answered before the next
        // field is typed.
        val auth = open()
        auth.click(R.id.welcomeScreenSignUpButton)
        auth.type(R.id.signup_username_edittext, username)
        auth.type(R.id.signup_email_edittext, email)
        auth.type(R.id.signup_password_edittext, password)
        return auth
    }

    /**
     * Returns null when R.id.content has no fragment.
     */
    private fun AuthActivity.screen() = supportFragmentManager.findFragmentById(R.id.content)

    /**
     * Ids are looked up only inside the current fragment's view, and the not-null assertions throw
     * at once if the id is not on that screen.
     */
    private fun AuthActivity.view(id: Int): View = screen()!!.requireView().findViewById<View>(id)!!

    private fun AuthActivity.field(id: Int) = view(id) as EditText

    /**
     * Idling after the click lets the fragment transaction, dialog or Firebase callback it
     * triggers finish before the test reads the screen.
     */
    private fun AuthActivity.click(id: Int) {
        view(id).performClick()
        idle()
    }

    /** Types [text], then lets the debounce window pass and the checks it starts answer. */
    private fun AuthActivity.type(id: Int, text: String) {
        // 300 ms matches the form's debounce, so the check fires. The AsyncTask runs inline, so
        // idle() then delivers its answer.
        field(id).setText(text)
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        idle()
    }

    /** Which of the email sign-up's check marks, error marks and Next button are shown. */
    private fun AuthActivity.shown() = listOf(NAME_OK, NAME_BAD, MAIL_OK, MAIL_BAD, NEXT).filter { view(it).visibility == View.VISIBLE }

    /**
     * updateDate takes a zero-based month, as DatePicker does.
     */
    private fun AuthActivity.pickDate(id: Int, year: Int, month: Int, day: Int) {
        click(id)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The text of the latest snackbar. */
    private fun Activity.snack(): String = snackTexts(window.decorView).last()

    /**
     * Walks the whole view tree, shown or not, collecting every TextView with Material's
     * snackbar_text id.
     */
    private fun snackTexts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { snackTexts(view.getChildAt(it)) }
        else if (view is TextView && view.id == com.google.android.material.R.id.snackbar_text) listOf(view.text.toString())
        else emptyList()

    /**
     * The get() task completes only when the looper is idled. A missing document gives an empty
     * map, so its fields read as null.
     */
    private fun doc(path: String): Map<String, Any?> {
        val task = db().document(path).get()
        idle()
        return task.result.data ?: emptyMap()
    }

    /**
     * The download-URL task must be completed by idle() first, since reading a Task's result
     * before it completes throws.
     */
    private fun url(task: com.google.android.gms.tasks.Task<Uri>): String {
        idle()
        return task.result.toString()
    }

    /**
     * The JPEG is written to the cache dir, and its file Uri is what the picker result hands the
     * screen; DecodingMediaStore then decodes it.
     */
    private fun photo(activity: Activity, width: Int, height: Int): Uri {
        val file = File(activity.cacheDir, "picked.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /**
     * Opens the URL's path as a local file and decodes it, to measure what was stored.
     */
    private fun size(url: String): List<Int> {
        val bitmap = File(Uri.parse(url).path!!).inputStream().use { BitmapFactory.decodeStream(it) }
        return listOf(bitmap.width, bitmap.height)
    }

    /** A stored date (Firestore keeps dates as Timestamps) as yyyy-MM-dd. */
    private fun day(stored: Any?) = SimpleDateFormat("yyyy-MM-dd").format((stored as Timestamp).toDate())

    /**
     * The ids that shown() inspects, in the order its results are listed.
     */
    private companion object {
        const val NAME_OK = R.id.signup_unique_username
        const val NAME_BAD = R.id.signup_unique_username_error
        const val MAIL_OK = R.id.signup_unique_email
        const val MAIL_BAD = R.id.signup_unique_email_error
        const val NEXT = R.id.signup_next1_button
    }
}

/** Robolectric's MediaStore.Images.Media.getBitmap answers a blank 100x100 bitmap; this one decodes the picture, as the framework does. */
@Implements(MediaStore.Images.Media::class)
class DecodingMediaStore {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, url: Uri): Bitmap = resolver.openInputStream(url)!!.use { BitmapFactory.decodeStream(it) }
    }
}
