/*
 * Failure callback for a Play services task that reads the exception's message and changes no
 * state.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

internal object SetUpFailureListener : OnFailureListener {

    override
    fun onFailure(it: Exception) {
        it.localizedMessage
    }

}
