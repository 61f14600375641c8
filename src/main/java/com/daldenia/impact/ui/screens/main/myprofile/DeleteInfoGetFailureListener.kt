/*
 * Failure callback for the private-document read; it only reads the localized message.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object DeleteInfoGetFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
        it.localizedMessage
    }
}
