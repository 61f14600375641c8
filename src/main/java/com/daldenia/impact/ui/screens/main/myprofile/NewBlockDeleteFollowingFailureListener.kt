/*
 * Singleton failure callback; its onFailure is empty, so every exception passed in is dropped.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object NewBlockDeleteFollowingFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
