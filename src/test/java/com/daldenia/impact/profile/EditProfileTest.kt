/*
 * Drives SettingProfile under Robolectric with native graphics and checks what its Public,
 * impact.link and Private tabs and its avatar chooser write to Firestore and Firebase Auth. The Rx
 * computation scheduler is swapped for a TestScheduler, and Lottie's executor for one that runs
 * tasks at once; both are restored after each test. Every test seeds an account with account(),
 * opens the screen with open(), and drives it through type() and click(). Both of those end in
 * settle(), so the debounced checks and the animations have run before the assertions read views,
 * toasts or documents.
 */
package com.daldenia.impact.profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.airbnb.lottie.LottieTask
import com.daldenia.impact.R
import com.daldenia.impact.TestSupport
import com.daldenia.impact.TestSupport.idle
import com.daldenia.impact.profile.Profiles.afterWorkerThreads
import com.daldenia.impact.profile.Profiles.document
import com.daldenia.impact.profile.Profiles.documents
import com.daldenia.impact.profile.Profiles.next
import com.daldenia.impact.profile.Profiles.redPng
import com.daldenia.impact.profile.Profiles.visibility
import com.daldenia.impact.ui.screens.main.myprofile.SettingProfile
import com.daldenia.impact.ui.screens.splash.SplashActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** Issue 9, job 4: edit profile (SettingProfile and its Public, impact.link and Private tabs, the avatar). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest {

    /** The 300 and 500 ms debounces of the tabs' text checks run on this clock. */
    private val clock = TestScheduler()
    /**
     * Kept so reset() can put the library's executor back; the field is static, so the swap would
     * otherwise carry over into later tests.
     */
    private val lottieExecutor = LottieTask.EXECUTOR

    @Before
    fun clocks() {
        // Every use of the computation scheduler now runs on clock, so a debounce fires only when
        // settle() advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Runs each Lottie task on the calling thread, so animation loading finishes inside the
        // click or settle that started it.
        LottieTask.EXECUTOR = Executor { it.run() }
    }

    @After
    fun reset() {
        // Restores the default schedulers so later test classes run on the real ones.
        RxJavaPlugins.reset()
        LottieTask.EXECUTOR = lottieExecutor
    }

    @Test
    fun saveWritesThePublicFieldsAndTheBirthday() {
        val ana = account("ana@mail.io", "ana", "name" to "Ana")
        // The pattern is dd/MM/yyyy, so this is the 2nd of January 1990.
        birthday(ana, "02/01/1990")
        val settings = open()
        assertEquals(listOf("ana", "Ana", "02/01/1990"), listOf(text(settings, R.id.fragmentPublicScreenUserName),
            text(settings, R.id.fragmentPrivateScreenName), text(settings, R.id.fragmentPrivateScreenBirthdate)))
        type(settings, R.id.fragmentPublicScreenUserName to "ana_lima", R.id.fragmentPrivateScreenName to "Ana Lima",
            R.id.fragmentPublicScreenLocalization to "Lisbon", R.id.fragmentPublicScreenWebsite to "ana.art",
            R.id.fragmentPublicScreenBiography to "Painter", R.id.fragmentPublicWelcome to "Welcome!")
        // The availability mark shows for "ana_lima" once settle() has run the username check.
        assertEquals(listOf(View.VISIBLE), visibility(settings, R.id.signup_unique))
        click(settings, R.id.fragmentPrivateScreenBirthdate)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are zero-based here, so 11 is December and the stored date reads 31/12/1991
        // below.
        picker.updateDate(1991, 11, 31)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Save writes the public fields to users/{uid} and the birthday to users-private/{uid}.
        click(settings, R.id.save)
        assertEquals("Your profiles informations are saved", ShadowToast.getTextOfLatestToast())
        val user = document("users/$ana")
        assertEquals(listOf("ana_lima", "Ana Lima", "Lisbon", "ana.art", "Painter", "Welcome!"),
            listOf("username", "name", "location", "website", "biography", "welcomeImpact").map { user[it] })
        val birthday = (document("users-private/$ana")["dateOfBirthday"] as Timestamp).toDate()
        assertEquals("31/12/1991", SimpleDateFormat("dd/MM/yyyy").format(birthday))
    }

    @Test
    fun usernameAndNameChecksDecideWhatSaveWrites() {
        // bo exists only so that its username counts as taken.
        account("bo@mail.io", "bo")
        val ana = account("ana@mail.io", "ana", "name" to "Ana")
        val settings = open()
        // A name with a space is refused by clearing the field and setting an error, rather than
        // by keeping the text.
        type(settings, R.id.fragmentPublicScreenUserName to "an a")
        assertEquals(listOf("", "Space is not allowed"), listOf(text(settings, R.id.fragmentPublicScreenUserName),
            settings.findViewById<EditText>(R.id.fragmentPublicScreenUserName).error))
        assertEquals(listOf(View.VISIBLE), visibility(settings, R.id.signup_unique_error))
        // The refused inputs are a taken name, a single letter and a sixteen-letter name; the
        // first argument to assertEquals names the failing case.
        for (refused in listOf("bo", "a", "abcdefghijklmnop")) {
            type(settings, R.id.fragmentPublicScreenUserName to refused)
            assertEquals(refused, listOf(View.VISIBLE), visibility(settings, R.id.signup_unique_error))
        }
        type(settings, R.id.fragmentPrivateScreenName to "")
        assertEquals(listOf(View.VISIBLE), visibility(settings, R.id.signup_unique_name_error))
        // The location is a valid change, but the username is still refused, so the save below
        // must write none of the fields.
        type(settings, R.id.fragmentPrivateScreenName to "Al", R.id.fragmentPublicScreenLocalization to "Lisbon")
        click(settings, R.id.save)
        assertEquals("Username must be between 2 and 16 caracters.", settings.findViewById<EditText>(R.id.fragmentPublicScreenUserName).error)
        // location is still the empty default from account().
        assertEquals(listOf("ana", "Ana", ""), listOf("username", "name", "location").map { document("users/$ana")[it] })

        // Going back to the current username passes the check again.
        type(settings, R.id.fragmentPublicScreenUserName to "ana")
        assertEquals(listOf(View.VISIBLE), visibility(settings, R.id.signup_unique))
        click(settings, R.id.save)
        assertEquals("Lisbon", document("users/$ana")["location"])

        // Saved before the check of the new name has run: the last check's result does not carry over.
        settings.findViewById<EditText>(R.id.fragmentPublicScreenUserName).setText("bo")
        // click() performs the save before its settle(), so the debounced check for "bo" has not
        // run yet.
        click(settings, R.id.save)
        assertEquals("ana", document("users/$ana")["username"])
    }

    @Test
    fun impactLinkTabAddsEditsAndRemovesLinks() {
        val ana = account("ana@mail.io", "ana")
        val settings = open()
        // With no links stored, the row that appears is the eighth one.
        click(settings, R.id.buttonAddLink)
        type(settings, R.id.link8 to "https://twitter.com/ana")
        // Clicking delete8 right after typing stores the link with an empty label, since
        // socialLinks and labelLinks are kept as parallel lists.
        click(settings, R.id.delete8)
        assertEquals(listOf(listOf("https://twitter.com/ana"), listOf("")), links(ana))

        click(settings, R.id.label8)
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("Twitter")
        dialog.findViewById<EditText>(R.id.dialog_inputEdittext2).setText("https://twitter.com/ana_lima")
        // The gradient button saves both the label and the new URL at the same index.
        dialog.findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        settle()
        assertEquals(listOf(listOf("https://twitter.com/ana_lima"), listOf("Twitter")), links(ana))

        click(settings, R.id.label8)
        dialog = ShadowDialog.getLatestDialog()
        // The white button removes the link and its label and hides the row.
        dialog.findViewById<View>(R.id.dialog_buttonWithBackWhite).performClick()
        settle()
        assertEquals(listOf(emptyList<String>(), emptyList<String>()), links(ana))
        assertEquals(listOf(View.GONE), visibility(settings, R.id.relativeLink8))
    }

    @Test
    fun newLinksKeepTheirRowsAndAddStopsAtEight() {
        val six = (1..6).map { "https://site$it.io/ana" }
        // Six links with six empty labels leave room for two more rows.
        val ana = account("ana@mail.io", "ana", "socialLinks" to six, "labelLinks" to six.map { "" })
        val settings = open()
        click(settings, R.id.buttonAddLink)
        click(settings, R.id.buttonAddLink)
        // The seventh and eighth rows, committed last one first.
        type(settings, R.id.link1 to "https://b.io/ana")
        click(settings, R.id.delete1)
        type(settings, R.id.link2 to "https://a.io/ana")
        click(settings, R.id.delete2)
        // b.io is committed first but stored last, after a.io, so each new link keeps its row's
        // slot instead of following the order of commits.
        val eight = listOf(six + listOf("https://a.io/ana", "https://b.io/ana"), List(8) { "" })
        assertEquals(eight, links(ana))

        // At eight links, two more adds change nothing that is stored.
        click(settings, R.id.buttonAddLink)
        click(settings, R.id.buttonAddLink)
        assertEquals(eight, links(ana))
    }

    @Test
    fun settingsOfAnAccountWithoutItsProfileDocumentOpenAndReportTheFailedLogout() {
        val ana = account("ana@mail.io", "ana")
        // With users/{uid} gone, only the auth user and users-private/{uid} remain.
        FirebaseFirestore.getInstance().document("users/$ana").delete()
        val settings = open()
        // These clicks must not fail without the profile document, and the add leaves the eighth
        // row hidden.
        click(settings, R.id.adultAccountSwitch)
        click(settings, R.id.buttonAddLink)
        assertEquals(listOf(View.GONE), visibility(settings, R.id.relativeLink8))
        click(settings, R.id.privateLogout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        // The logout reports "Error", and the same user stays signed in.
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertEquals(ana, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun privateTabChangesTheEmailAndPasswordSendsTheResetMailAndLogsOut() {
        val ana = account("ana@mail.io", "ana")
        val settings = open()
        click(settings, R.id.fragmentPrivateScreenEmail)
        val email = ShadowDialog.getLatestDialog()
        email.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("ana@new.io")
        email.findViewById<EditText>(R.id.dialog_inputEdittext2).setText("ana@new.io")
        email.findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        assertEquals("ana@new.io", document("users-private/$ana")["email"])
        assertEquals("ana@new.io", text(settings, R.id.fragmentPrivateScreenEmail))

        click(settings, R.id.privatepassword)
        var dialog = ShadowDialog.getLatestDialog()
        // secret123 is the sign-up password; the sign-ins in the other tests succeed with it.
        dialog.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("secret123")
        dialog.findViewById<EditText>(R.id.dialog_inputEdittext2).setText("newpass1")
        dialog.findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        assertEquals("Your password was successfully changed", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        // Signing in with the new email and password shows that both changes reached Firebase
        // Auth, not just the document.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@new.io", "newpass1").also { idle() }.isSuccessful)

        click(settings, R.id.privatepassword)
        // The white button of the same password dialog sends the reset mail.
        val reset = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_buttonWithBackWhite)
        assertEquals("Send a reset mail", reset.text)
        reset.performClick()
        idle()
        assertEquals("Check your email!", ShadowToast.getTextOfLatestToast())

        click(settings, R.id.privateLogout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_buttonWithBackGrad).performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // After logout, the screen leads to SplashActivity.
        assertEquals(SplashActivity::class.java.name, next(settings))
    }

    @Test
    fun deleteAccountRecordsItRemovesTheUsersDataAndReturnsToWelcome() {
        val store = FirebaseFirestore.getInstance()
        // A tweet of another owner, which the deletion must leave in place.
        store.collection("tweets").add(mapOf("ownerId" to "someone-else"))
        val ana = account("ana@mail.io", "ana")
        store.collection("tweets").add(mapOf("ownerId" to ana))
        val settings = open()
        click(settings, R.id.privateDelete)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("secret123")
        // Here the white button confirms the deletion with the typed password.
        dialog.findViewById<View>(R.id.dialog_buttonWithBackWhite).performClick()
        idle()
        val deleted = documents("users-deleted").single()
        assertEquals(listOf(ana, "ana", "ana@mail.io"), listOf(deleted["userId"], deleted["username"], deleted["userEmail"]))
        assertEquals(listOf("someone-else"), documents("tweets").map { it["ownerId"] })
        // Ana was the only account, so both collections end up empty.
        assertTrue(documents("users").isEmpty() && documents("users-private").isEmpty())
        // The auth account is gone too, so the old password no longer signs in.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@mail.io", "secret123").also { idle() }.isSuccessful)
        assertEquals("User deleted Succesful!", ShadowToast.getTextOfLatestToast())
        assertEquals(SplashActivity::class.java.name, next(settings))
    }

    @Test
    fun wrongOrShortPasswordsChangeNothing() {
        val ana = account("ana@mail.io", "ana")
        val settings = open()
        click(settings, R.id.privatepassword)
        val dialog = ShadowDialog.getLatestDialog()
        val current = dialog.findViewById<EditText>(R.id.dialog_inputEdittext1)
        val new = dialog.findViewById<EditText>(R.id.dialog_inputEdittext2)
        val ok = dialog.findViewById<View>(R.id.dialog_buttonWithBackGrad)
        // An empty current password puts the error on the first field and sends nothing.
        ok.performClick()
        assertEquals("Please enter your password", current.error)
        current.setText("secret123")
        ok.performClick()
        // The same message is reused for an empty new password.
        assertEquals("Please enter your password", new.error)
        // Five characters, one short of the minimum of six.
        new.setText("abc12")
        ok.performClick()
        assertEquals("The password must have at least 6 characters", new.error)
        // While input is refused, the dialog stays open.
        assertTrue(dialog.isShowing)
        current.setText("wrong123")
        new.setText("newpass1")
        ok.performClick()
        idle()
        // A wrong current password passes the local checks, fails at Firebase Auth and is shown as
        // "Error".
        assertEquals("Error", ShadowToast.getTextOfLatestToast())

        click(settings, R.id.privateDelete)
        val delete = ShadowDialog.getLatestDialog()
        delete.findViewById<EditText>(R.id.dialog_inputEdittext1).setText("wrong123")
        delete.findViewById<View>(R.id.dialog_buttonWithBackWhite).performClick()
        idle()
        // The delete is refused as well: the document and the old password both survive.
        assertEquals("Error wrong password", ShadowToast.getTextOfLatestToast())
        assertEquals("ana", document("users/$ana")["username"])
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@mail.io", "secret123").also { idle() }.isSuccessful)
    }

    @Test
    fun avatarFromTheGalleryIsResizedStoredAndSetOnTheProfile() {
        val ana = account("ana@mail.io", "ana")
        // The storage permissions are granted beforehand, so choosing the gallery goes straight to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val settings = open()
        click(settings, R.id.update_image)
        val chooser = ShadowDialog.getLatestDialog().window!!.decorView
        // The chooser's option is found by its text, and single() fails if none or several views
        // match.
        val gallery = ArrayList<View>().also { chooser.findViewsWithText(it, "Gallery", View.FIND_VIEWS_WITH_TEXT) }.single()
        gallery.performClick()
        idle()
        // The pick's Intent is kept so that the result can be delivered against it.
        val pick = shadowOf(settings).nextStartedActivityForResult
        val photo = redPng("photo.png", 2000, 1000)
        // The photo is 2000 by 1000; the Intent returned here is the one that restarts the screen.
        val restarted = afterWorkerThreads(settings) { shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))) }!!
        // Stored under avatars/ (the resize itself reads through MediaStore, which the host stubs).
        val user = document("users/$ana")
        // Both URLs must name files that decode as images, named avatar-{uid} and
        // avatar-{uid}-thumbnail. The file name is decoded first because it carries the encoded
        // path, and substringAfterLast returns the whole name when "avatars/" is absent.
        assertEquals(listOf("avatar-$ana", "avatar-$ana-thumbnail"), listOf("avatar", "avatarThumbnail").map {
            val file = File(Uri.parse(user[it] as String).path!!)
            assertTrue(file.readBytes().let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) } != null)
            Uri.decode(file.name).substringAfterLast("avatars/") })
        // Once the avatar is stored, the screen restarts itself with a "saved" extra.
        assertEquals(SettingProfile::class.java.name, restarted.component!!.className)
        assertTrue(restarted.hasExtra("saved"))
    }

    @Test
    fun aCameraPhotoTakenWhileTheScreenWasRecreatedBecomesTheAvatar() {
        val ana = account("ana@mail.io", "ana")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The controller is kept so the activity can be recreated below.
        val screen = Robolectric.buildActivity(SettingProfile::class.java).setup()
        settle()
        click(screen.get(), R.id.update_image)
        val chooser = ShadowDialog.getLatestDialog().window!!.decorView
        ArrayList<View>().also { chooser.findViewsWithText(it, "Camera", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        idle()
        val capture = shadowOf(screen.get()).nextStartedActivityForResult
        // The photo is written where the camera Intent asked for it, as a camera app would.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        RuntimeEnvironment.getApplication().contentResolver.openOutputStream(output)!!.use { it.write(redPng("photo.png", 800, 600).readBytes()) }
        // The result reaches a new instance and its Intent is empty, so the photo can only be
        // found through the output Uri chosen before the recreation.
        val settings = screen.recreate().get()
        val restarted = afterWorkerThreads(settings) { shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, Intent()) }!!
        assertTrue(restarted.hasExtra("saved"))
        // Only the suffix is checked, because the stored value is a full URL.
        assertTrue((document("users/$ana")["avatar"] as String).endsWith("avatar-$ana"))
    }

    private fun open(): SettingProfile {
        val settings = Robolectric.buildActivity(SettingProfile::class.java).setup().get()
        settle()
        return settings
    }

    /** Runs the main looper, the debounced checks and the animations they start. */
    private fun settle() {
        idle()
        // One second is past both debounces; the looper then runs for 5 s of simulated time so
        // anything they post, animations included, can finish.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    private fun type(activity: Activity, vararg texts: Pair<Int, String>) {
        // All fields are set before a single settle(), so each debounce sees the final text.
        texts.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        settle()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** An account as sign-up leaves it: users/{uid} with every profile field (empty unless given), users-private/{uid} with the email. */
    private fun account(email: String, username: String, vararg fields: Pair<String, Any>): String {
        // Five profile fields default to an empty string, and the given fields come after them.
        // Given values such as the name "Ana" are read back by the tests, so they take precedence
        // over the defaults.
        val empty = listOf("name", "location", "website", "biography", "welcomeImpact").map { it to "" }
        val uid = TestSupport.signUp(email, username, *(empty + fields).toTypedArray())
        // idle() below lets this write land before the screen is opened.
        FirebaseFirestore.getInstance().document("users-private/$uid").set(mapOf("email" to email, "uid" to uid))
        idle()
        return uid
    }

    private fun birthday(uid: String, date: String) {
        // The date is parsed with the same dd/MM/yyyy pattern the screen shows and stored as a
        // Timestamp, the type the save test reads back.
        FirebaseFirestore.getInstance().document("users-private/$uid").update("dateOfBirthday", Timestamp(SimpleDateFormat("dd/MM/yyyy").parse(date)!!))
        idle()
    }

    /**
     * Returns socialLinks and labelLinks, two parallel lists that the tests compare as a pair.
     */
    private fun links(uid: String) = document("users/$uid").let { listOf(it["socialLinks"], it["labelLinks"]) }


}
