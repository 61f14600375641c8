/*
 * Singleton failure callback; with an empty onFailure body, every exception handed to it is
 * discarded.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object UpdatedBlockDeleteFollowingFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
