/*
 * Base for the authorization screens. Each instance injects itself from its initializer, so the
 * named Firebase auth and Firestore fields are filled before subclasses pass them to presenters.
 */
package com.daldenia.impact.ui.screens.authorization.base

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.daldenia.impact.di.Injector
import com.daldenia.impact.ui.base.BaseFragment
import javax.inject.Inject
import javax.inject.Named

abstract class BaseAuthFragment : BaseFragment() {

    init {
        Injector.appComponent.inject(this)
    }

    @Inject
    @field:Named("Auth")
    lateinit var auth: FirebaseAuth
    @Inject
    @field:Named("Database")
    lateinit var database: FirebaseFirestore

}
