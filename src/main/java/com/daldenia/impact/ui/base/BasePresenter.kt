/*
 * Base presenter that holds the FirebaseAuth and Firestore instances given to its constructor,
 * with helpers that send progress and error commands to the Moxy viewState.
 */
package com.daldenia.impact.ui.base

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import moxy.MvpPresenter

abstract class BasePresenter<View : BaseView> : MvpPresenter<View> {
    val auth: FirebaseAuth
    val database: FirebaseFirestore

    constructor(auth: FirebaseAuth, database: FirebaseFirestore) : super() {
        this.auth = auth
        this.database = database
    }

    abstract fun onBackPressed()

    /**
     * hideProgress is replayed by viewState while showError is skipped, so a view attached later
     * sees progress hidden but no error.
     */
    fun hideProgressWithError(error: String) {
        viewState.hideProgress()
        viewState.showError(error)
    }

    protected fun hideProgressWithError(resId: Int) {
        viewState.hideProgress()
        viewState.showError(resId)
    }

    fun hideProgress() {
        viewState.hideProgress()
    }

    protected fun showProgress() {
        viewState.showProgress()
    }
}
