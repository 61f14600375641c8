/*
 * Failure listener for the unfollow delete whose body is empty, so a failed delete leaves the
 * button and follow flag unchanged.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

internal object UnfollowFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
    }
}
