/*
 * Singleton failure callback whose empty onFailure discards every exception passed to it.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnFailureListener

object AbonnerFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {

    }
}
