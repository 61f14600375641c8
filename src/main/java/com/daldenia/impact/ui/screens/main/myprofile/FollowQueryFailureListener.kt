/*
 * Failure listener for the followers queries whose body is empty, so a failed lookup produces no
 * message or change.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

internal object FollowQueryFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
    }
}
