/*
 * Lets the signed-in user edit their public profile: onCreateView starts loading the user's
 * Firestore document through initialize, binds the text fields, then watches the username and name
 * fields. Each username edit clears usernameIsValid at once, and after 300 ms without typing
 * checkUsername queries Firestore and sets the flag and the tick or error icon. save, called
 * through SettingTabView, runs updateUserClicked, which writes the username block only while the
 * flag is true and writes the name in a separate update. The user field links the load and the
 * uniqueness check, which needs it to recognise the user's own current name.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.widget.RxTextView
import com.daldenia.impact.R
import com.daldenia.impact.model.UserUpdated
import com.daldenia.impact.server.BRANCHES

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class PublicFragment : Fragment(), SettingTabView {
    private var etName: EditText? = null
    private var etUserName: EditText? = null
    private var etWelcome: EditText? = null
    private var etUserLocation: EditText? = null
    private var etUserWebSite: EditText? = null
    private var etUserBiography: EditText? = null
    private var imgChecked: ImageView? = null
    private var imgCheckedError: ImageView? = null
    private var imgCheckedName: ImageView? = null
    private var imgCheckedErrorName: ImageView? = null
    /**
     * Assigned only by the document fetch in initialize. checkUsername reads its username, so a
     * lookup that finishes before that fetch throws, and the catch there reports it.
     */
    lateinit var user: UserUpdated
    private var database: FirebaseFirestore? = null
    private var auth: FirebaseAuth? = null
    /**
     * Document id of the signed-in user in the users collection. It is read from FirebaseAuth with
     * !!, so this screen needs a signed-in user.
     */
    private var currentUserId: String = ""
    /**
     * Gate for the username block in updateUserClicked. It stays false until a lookup of the
     * current text succeeds.
     */
    private var usernameIsValid = false

    /**
     * Entry point for the hosting settings screen. All saving logic lives in updateUserClicked.
     */
    override fun save(){
        updateUserClicked()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_public, container, false)
        database = FirebaseFirestore.getInstance()
        auth = FirebaseAuth.getInstance()
        currentUserId = auth!!.currentUser!!.uid
        // initialize only starts an asynchronous fetch. Its callback fills the fields bound below
        // and uses safe calls, so it skips any field that is still null.
        initialize()

        etName = view.findViewById<View>(R.id.fragmentPrivateScreenName) as EditText
        etUserName = view.findViewById<View>(R.id.fragmentPublicScreenUserName) as EditText
        etWelcome = view.findViewById<View>(R.id.fragmentPublicWelcome) as EditText
        etUserLocation = view.findViewById<View>(R.id.fragmentPublicScreenLocalization) as EditText
        etUserWebSite = view.findViewById<View>(R.id.fragmentPublicScreenWebsite) as EditText
        etUserBiography = view.findViewById<View>(R.id.fragmentPublicScreenBiography) as EditText
        imgChecked = view.findViewById<View>(R.id.signup_unique) as ImageView
        imgCheckedError = view.findViewById<View>(R.id.signup_unique_error) as ImageView
        imgCheckedName = view.findViewById<View>(R.id.signup_unique_name) as ImageView
        imgCheckedErrorName = view.findViewById<View>(R.id.signup_unique_name_error) as ImageView

        // Runs synchronously on every change, before the debounced lookup below.
        etUserName!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit needs a new lookup before save accepts the username.
                usernameIsValid = false
                if (s.toString().isNotEmpty() && s.toString().contains(" ")) {
                    etUserName!!.error = "Space is not allowed"
                    // The second setText reads the text after it has been cleared, so any space
                    // empties the whole field: "ab c" becomes "". Each setText re-enters
                    // onTextChanged with an empty string, which stops there because it has no
                    // space.
                    etUserName!!.setText("")
                    etUserName!!.setText(etUserName!!.text.toString().trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        val editTextUserNameObservable = RxTextView.textChanges(etUserName!!)
        // debounce emits only the latest text after 300 ms with no new change, so typing "alex"
        // quickly sends one Firestore query, not four. observeOn moves handling to the main thread
        // for the view updates.
        editTextUserNameObservable
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { charSequence ->
                if (TextUtils.isEmpty(etUserName!!.text.toString())) {
                    imgChecked!!.visibility = View.INVISIBLE
                    imgCheckedError!!.visibility = View.VISIBLE
                } else {
                    checkUsername(charSequence.toString())
                }
            }

        // The name field gets only a local empty check here. Its length rule of more than two
        // characters is applied when saving.
        val editTextName = RxTextView.textChanges(etName!!)
        editTextName
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (TextUtils.isEmpty(etName!!.text.toString())) {
                    imgCheckedName!!.visibility = View.INVISIBLE
                    imgCheckedErrorName!!.visibility = View.VISIBLE
                } else {
                    imgCheckedName!!.visibility = View.VISIBLE
                    imgCheckedErrorName!!.visibility = View.INVISIBLE
                }
            })
        return view
    }

    /**
     * Makes up to two separate update calls on the same user document, so the name can still be
     * written when the username block is rejected.
     */
    private fun updateUserClicked() {
        // usernameIsValid is cleared by every edit and set only by checkUsername. Until a lookup of
        // the current text has succeeded, saving writes none of these fields and only shows the
        // error.
        if (usernameIsValid) {
            currentUserId = auth!!.currentUser!!.uid
            val userDocument = database!!.collection(BRANCHES.USERS).document(currentUserId)
            val updatedFields = mutableMapOf<String, Any?>().apply {
                // All five values are written together, so a field the user cleared is stored as
                // an empty string.
                this["username"] = etUserName?.text.toString()
                this["location"] = etUserLocation?.text.toString()
                this["website"] = etUserWebSite?.text.toString()
                this["biography"] = etUserBiography?.text.toString()
                this["welcomeImpact"] = etWelcome?.text.toString()
            }
            userDocument
                .update(updatedFields)
                .addOnSuccessListener {

                }.addOnFailureListener {
                    it.localizedMessage
                }
        } else {
            etUserName?.error = "Username must be between 2 and 16 caracters."
        }

        // A length above 2 already implies the text is not empty: "ab" is not saved, "abc" is.
        if (etName?.text.toString().isNotEmpty() && etName?.text.toString().length > 2) {
            // Uses currentUserId as set in onCreateView or by the block above.
            val userDocument = database!!.collection(BRANCHES.USERS).document(currentUserId)
            val updatedFields = mutableMapOf<String, Any?>().apply {
                if (etName?.text.toString().isNotEmpty() && etName?.text.toString().length > 2) {
                    this["name"] = etName?.text.toString()
                }
            }
            userDocument
                .update(updatedFields)
                .addOnSuccessListener {

                }.addOnFailureListener {
                    it.localizedMessage
                }
        }
    }

    /**
     * Looks up users whose username equals the given text, then sets usernameIsValid and the icons
     * from the result. An empty string sends no query.
     */
    fun checkUsername(username: String) {
        if (username.isNotEmpty()) {
            database!!
                .collection(BRANCHES.USERS)
                .whereEqualTo("username", username)
                .get()
                .addOnSuccessListener { querySnapshot ->
                    try {
                        // A taken name is still accepted when it is the user's own current one
                        if (querySnapshot.isEmpty) {
                            // The length is read from the field, not from the argument. With no
                            // match, "a" (1) and any name of 16 or more characters fail, while
                            // names of 2 to 15 characters pass. The one exception is text equal to
                            // the user's stored username.
                            if (etUserName!!.text.toString().length >= 16 || etUserName!!.text.toString().length <= 1) {
                                if (username != user.username) {
                                    imgChecked!!.visibility = View.INVISIBLE
                                    imgCheckedError!!.visibility = View.VISIBLE
                                    usernameIsValid = false
                                } else {
                                    imgChecked!!.visibility = View.VISIBLE
                                    imgCheckedError!!.visibility = View.INVISIBLE
                                    usernameIsValid = true
                                }
                                return@addOnSuccessListener
                            }
                            imgChecked!!.visibility = View.VISIBLE
                            imgCheckedError!!.visibility = View.INVISIBLE
                            usernameIsValid = true
                        } else {
                            // A match is accepted only when it is the user's own stored username,
                            // for example the name that initialize just put into the field.
                            if (username != user.username) {
                                imgChecked!!.visibility = View.INVISIBLE
                                imgCheckedError!!.visibility = View.VISIBLE
                                usernameIsValid = false
                                return@addOnSuccessListener
                            }
                            imgChecked!!.visibility = View.VISIBLE
                            imgCheckedError!!.visibility = View.INVISIBLE
                            usernameIsValid = true
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                }.addOnFailureListener { e ->
                    e.printStackTrace()
                }
        }
    }

    /**
     * Fetches the user's document once and copies its public fields into the edit texts.
     */
    private fun initialize() {
        currentUserId = auth!!.currentUser!!.uid
        val userRef = database!!.collection(BRANCHES.USERS).document(currentUserId)
        userRef.get()
            .addOnSuccessListener { documentSnapshot ->
                try {
                    // Assigned before the fields are filled, so the username lookup that setText
                    // starts can already compare against user.username. A missing document makes
                    // !! throw, which is caught below, and user is left unassigned.
                    user = documentSnapshot.toObject(UserUpdated::class.java)!!
                    if (TextUtils.isEmpty(user.username.toString())) {
                        etUserName?.setText("")
                    } else {
                        etUserName?.setText(user.username.toString())
                    }
                    if (TextUtils.isEmpty(user.name.toString())) {
                        etName?.setText("")
                    } else {
                        etName?.setText(user.name.toString())
                    }
                    if (TextUtils.isEmpty(user.location.toString())) {
                        etUserLocation?.setText("")
                    } else {
                        etUserLocation?.setText(user.location.toString())
                    }
                    if (TextUtils.isEmpty(user.website.toString())) {
                        etUserWebSite?.setText("")
                    } else {
                        etUserWebSite?.setText(user.website.toString())
                    }
                    if (TextUtils.isEmpty(user.biography.toString())) {
                        etUserBiography?.setText("")
                    } else {
                        etUserBiography?.setText(user.biography.toString())
                    }
                    // welcomeImpact is read with a safe call. TextUtils.isEmpty treats null as
                    // empty, so a missing value clears the field.
                    if (TextUtils.isEmpty(user.welcomeImpact?.toString())) {
                        etWelcome?.setText("")
                    } else {
                        etWelcome?.setText(user.welcomeImpact.toString())
                    }
                } catch (ex: NullPointerException) {
                    ex.printStackTrace()
                }
            }.addOnFailureListener { e ->
                e.localizedMessage
            }
    }
}
