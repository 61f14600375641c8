/*
 * Task failure callback whose only step reads the exception's localized message.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object AdultAccountFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
        it.localizedMessage
    }
}
