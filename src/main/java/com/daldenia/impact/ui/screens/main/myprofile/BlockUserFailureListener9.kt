package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

/**
 * Nothing happens on failure; the exception is not recorded.
 */
object BlockUserFailureListener9 : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
