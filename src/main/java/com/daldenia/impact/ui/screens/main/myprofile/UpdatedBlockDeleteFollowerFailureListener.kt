/*
 * Singleton failure callback; the onFailure body is empty, so every exception passed to it is
 * dropped.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object UpdatedBlockDeleteFollowerFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
