package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

/**
 * Handler for a failed birthday save; no state is changed.
 */
internal object SaveBirthdayFailureListener : OnFailureListener {

    override
    fun onFailure(it: Exception) {
        it.localizedMessage
    }

}
