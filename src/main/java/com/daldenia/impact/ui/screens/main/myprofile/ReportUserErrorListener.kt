/*
 * Singleton Play services task failure listener that reads the failed exception's localized
 * message.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object ReportUserErrorListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        exception.localizedMessage
    }
}
