/*
 * Singleton failure callback with an empty onFailure that discards every exception given to it.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object NewBlockDeleteFollowerFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
