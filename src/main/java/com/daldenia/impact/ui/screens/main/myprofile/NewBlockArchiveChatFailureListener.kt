/*
 * Singleton failure callback; its onFailure body is empty, so every exception it receives is
 * dropped.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object NewBlockArchiveChatFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
