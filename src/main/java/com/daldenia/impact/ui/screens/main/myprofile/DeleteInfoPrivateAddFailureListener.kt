/*
 * Failure callback for this listener chain's deletion-record add; it only reads the exception's
 * localized message.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object DeleteInfoPrivateAddFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
        it.localizedMessage
    }
}
