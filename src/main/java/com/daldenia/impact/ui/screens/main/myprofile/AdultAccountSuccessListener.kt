/*
 * Stateless success callback for a Void task, with an empty handler.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener

object AdultAccountSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {

    }
}
