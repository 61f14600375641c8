/*
 * Handles the welcome screen's choices. Log-in goes straight to the view. Sign-up first reads the
 * admin config document from Firestore, and the completion callback then picks between the sign-up
 * screen and the too-many-sign-ups dialog.
 */
package com.daldenia.impact.ui.screens.authorization.welcome

import com.google.firebase.firestore.FirebaseFirestore
import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class WelcomePresenter : MvpPresenter<WelcomeView>() {

    fun showLoginFragment() {
        viewState.showLoginFragment()
    }

    fun showSignUpEmailFragment() {
        val firebaseFirestore = FirebaseFirestore.getInstance()
        val configDocument = firebaseFirestore.collection("admin").document("config")
        configDocument.get().addOnCompleteListener { docResult ->
            if (docResult.isSuccessful) {
                val doc = docResult.result!!
                // A missing or null flag counts as true, so only an explicit false shows the
                // dialog.
                val isSignupAllAndroid = doc.get("isSignupAllowedAndroid") as Boolean? ?: true
                if (isSignupAllAndroid) {
                    viewState.showSignUpEmailFragment()
                } else {
                    viewState.showDialogTooManySignUp()
                }
            } else {
                // A failed read still opens the sign-up screen.
                viewState.showSignUpEmailFragment()
            }
        }
    }

}
