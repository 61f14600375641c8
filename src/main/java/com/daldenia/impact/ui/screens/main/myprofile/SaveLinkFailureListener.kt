package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

/**
 * Shared handler for failed link saves; no state is changed.
 */
internal object SaveLinkFailureListener : OnFailureListener {

    override
    fun onFailure(it: Exception) {
        it.localizedMessage
    }

}
