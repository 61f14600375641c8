/*
 * Task failure listener that just prints the stack trace; nothing else reacts to the failure.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

internal object PrintStackTraceFailureListener : OnFailureListener {
    override fun onFailure(ex: Exception) {
        ex.printStackTrace()
    }
}
