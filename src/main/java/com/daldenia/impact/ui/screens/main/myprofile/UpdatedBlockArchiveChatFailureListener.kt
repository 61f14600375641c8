/*
 * Singleton failure callback whose onFailure body is empty, discarding every exception it
 * receives.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object UpdatedBlockArchiveChatFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
