/*
 * Handles password reset requests and back navigation for the forgot password screen, and answers
 * only through the view state.
 */
package com.daldenia.impact.ui.screens.authorization.login

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.R
import com.daldenia.impact.ui.base.BasePresenter
import moxy.InjectViewState

@InjectViewState
class ForgotPasswordPresenter(auth: FirebaseAuth, database: FirebaseFirestore) : BasePresenter<ForgotPasswordView>(auth, database) {
    override fun onBackPressed() {
        viewState.popFragment()
    }


    /**
     * An empty email shows an error and makes no network call. Otherwise progress is shown until
     * Firebase completes; success then shows a confirmation and closes the screen, and failure
     * shows the exception's localized message.
     */
    fun forgotPasswordPressed(email: String) {
        if (email.isEmpty()) {
            viewState.showError(R.string.error_empty_email)
        } else {
            showProgress()
            auth.sendPasswordResetEmail(email).addOnCompleteListener {
                hideProgress()
                if (it.isSuccessful){
                    viewState.showError("Check your email!")
                    viewState.popFragment()
                } else {
                    viewState.showError(it.exception!!.localizedMessage)
                }

            }
        }
    }

}
