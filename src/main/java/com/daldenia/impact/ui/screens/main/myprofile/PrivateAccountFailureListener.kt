package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

/**
 * A failed private-account update is dropped, like a failed adult-account update.
 */
object PrivateAccountFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
        it.localizedMessage
    }
}
