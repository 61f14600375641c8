/*
 * Failure callback for the deletion-record add; it only reads the localized message.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object DeleteInfoAddFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
        it.localizedMessage
    }
}
