/*
 * Registers a new email-and-password account, then writes two Firestore documents keyed by the new
 * uid: a public user record with name and uid, then a private record with email and uid. Each step
 * starts only from the previous step's success listener. Any failure ends the chain through
 * hideProgressWithError with the exception's message. Progress is shown before the auth call and
 * is hidden only at one of these terminal points.
 */
package com.daldenia.impact.ui.screens.authorization.signup.email

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.model.User
import com.daldenia.impact.server.BRANCHES
import com.daldenia.impact.ui.base.BasePresenter
import moxy.InjectViewState

@InjectViewState
class SignUpEmailPresenter(
    auth: FirebaseAuth,
    database: FirebaseFirestore
) : BasePresenter<SignUpEmailView>(auth, database) {

    override fun onBackPressed() {
        viewState.popFragment()
    }

    /**
     * Reorders the arguments into signup's (email, password, name) order; all three are Strings,
     * so swapped positions would still compile.
     */
    fun signUpEmail(email: String, name: String, password: String) {
        signup(email, password, name)
    }

    private fun signup(email: String, password: String, name: String) {
        viewState.showProgress()
        auth.createUserWithEmailAndPassword(email, password)
            .addOnSuccessListener { result ->
                val uid = result.user!!.uid
                // The auth uid is used as the document id here and in the private collection, so
                // both records share one key.
                database.collection(BRANCHES.USERS).document(result.user!!.uid)
                    .set(User().apply {
                        username = name
                        this.uid = result.user!!.uid
                    })
                    .addOnSuccessListener {
                        // Private profile data is stored separately from the public user record
                        database.collection(BRANCHES.USER_PRIVATE)
                            .document(uid)
                            .set(hashMapOf(
                                "email" to email,
                                "uid" to uid
                            ))
                            .addOnSuccessListener {
                                hideProgress()
                                // Reached only when both writes succeed; if the private write
                                // fails, the public user record has already been stored.
                                viewState.showNextScreen()
                            }
                            .addOnFailureListener {
                                hideProgressWithError(it.localizedMessage)
                            }
                    }
                    .addOnFailureListener {
                        hideProgressWithError(it.localizedMessage)
                    }
            }
            .addOnFailureListener {
                hideProgressWithError(it.localizedMessage)
            }
    }
}
