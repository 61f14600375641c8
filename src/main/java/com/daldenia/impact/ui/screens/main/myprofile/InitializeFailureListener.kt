/*
 * Failure listener with an empty body: any failed task it is attached to ends without a message or
 * state change.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

internal object InitializeFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
    }
}
