/*
 * Saves the chosen birthday and gender into the signed-in user's Firestore document and drives the
 * screen through its view state. signUp converts both inputs and sends one update. On success it
 * clears the fields and moves to the next screen; on failure it shows the error. onDestroyFragment
 * signs the user out when the fragment leaves without advancing.
 */
package com.daldenia.impact.ui.screens.authorization.signup.phone

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import moxy.InjectViewState

@InjectViewState
class SignUpMobilePresenter constructor(
    auth: FirebaseAuth,
    database: FirebaseFirestore
) : BasePresenter<SignUpMobileView>(auth, database) {

    lateinit var gender: String
    lateinit var dateOfBirthday: String
    private var dayOfBirthDay: String = ""

    override fun onBackPressed() {
        viewState.clearEditFields()
    }

        /**
         * Takes the two texts the fragment passes, a yyyy-MM-dd date and a gender label, and
         * stores them in the public fields before converting them.
         */
        fun signUp(dateOfBirthday: String, gender: String) {
        this.dateOfBirthday = dateOfBirthday
        this.gender = gender

            // Parses with the device's default time zone and locale; text that does not parse is
            // logged and replaced with the current date and time.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            var date: Date
            date = try {
                simpleDateFormat.parse(dateOfBirthday)
            } catch (e: ParseException) {
                e.printStackTrace()
                Date()
            }
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("UTC")
            calendar.time = date

            date = calendar.time

            // Gender is stored as a code: 1 - man, 0 - woman, 2 - anything else
            val genderSelect = when (gender) {
                "Man" -> 1
                "Woman" -> 0
                else -> 2
            }

        // Progress is shown before the asynchronous update and hidden again in whichever listener
        // runs.
        showProgress()

            // Throws NullPointerException if no user is signed in; update changes only these two
            // fields and fails if the user document does not exist.
            database.collection(BRANCHES.USERS)
                .document(auth.currentUser!!.uid)
                .update(
                    mapOf(
                        "dateOfBirthday" to Timestamp(date),
                        "gender" to genderSelect
                    )
                )
                .addOnSuccessListener {
                    hideProgress()
                    // Fields are cleared before navigating, and showNextScreen makes the fragment
                    // keep the session when it is destroyed.
                    viewState.clearEditFields()
                    viewState.showNextScreen()
                }
                .addOnFailureListener {
                    hideProgressWithError(it.localizedMessage)
                }
        }


    private fun saveBirthdayAndGenderToDatabase(dateOfBirthday: String, gender: String) {
        database.collection(BRANCHES.USERS)
            .document(auth.currentUser!!.uid)
            .update(
                mapOf(
                    "dateOfBirthday" to dateOfBirthday,
                    "gender" to gender
                )
            )
            .addOnSuccessListener {
                hideProgress()
                viewState.clearEditFields()
                viewState.showNextScreen()
            }
            .addOnFailureListener {
                hideProgressWithError(it.localizedMessage)
            }
    }

    fun onDestroyFragment() {
        auth.signOut()
    }

    fun onBackIconPressed() {
        viewState.popFragment()
        viewState.clearEditFields()
    }
}
