/*
 * Validates the login form, signs in with Firebase Auth, then reads the user's Firestore document
 * to pick the next screen. The progress indicator is shown once before the network calls and
 * hidden in each of the three callbacks that can end the flow.
 */
package com.daldenia.impact.ui.screens.authorization.login

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import moxy.InjectViewState

/**
 * Moxy creates this presenter's viewState through LoginPresenter$$ViewStateProvider, which
 * supplies LoginView$$State.
 */
@InjectViewState
class LoginPresenter(auth: FirebaseAuth, database: FirebaseFirestore) : BasePresenter<LoginView>(auth, database) {

    override fun onBackPressed() {
        viewState.popFragment()
    }

    /**
     * Signs in, then sends the user to the first sign-up step still missing: birthday and gender
     * (users/{uid} has no gender yet), then the display name, else to the main screen.
     */
    fun login(emailOrPhone: String, password: String) {
        // The email is checked before the password, so when both are empty only the email error is
        // shown.
        if (emailOrPhone.isEmpty()) {
            viewState.showError(R.string.error_empty_email)
            return
        }
        if (password.isEmpty()) {
            viewState.showError(R.string.error_empty_password)
            return
        }

        showProgress()
        auth.signInWithEmailAndPassword(emailOrPhone, password)
            .addOnSuccessListener { result ->
                database.collection(BRANCHES.USERS).document(result.user!!.uid).get()
                    .addOnSuccessListener { document ->
                        hideProgress()
                        val user = document.toObject(User::class.java)
                        when {
                            // Gender is read from the raw document rather than the mapped User,
                            // and it is checked first. A missing users document also yields null
                            // here, so such a user goes to the birthday-and-gender step.
                            document.get("gender") == null -> viewState.showSignUpMobileFragment()
                            user == null || user.name.isNullOrEmpty() -> viewState.showSignUpProfileFragment()
                            else -> viewState.showNextScreen()
                        }
                    }
                    .addOnFailureListener {
                        // The sign-in succeeded here, but the user's document could not be read,
                        // so the flow stops on this error.
                        hideProgressWithError(it.localizedMessage)
                    }
            }
            .addOnFailureListener {
                // Sign-in failed, so users/{uid} is never read.
                hideProgressWithError(it.localizedMessage)
            }
    }
}
