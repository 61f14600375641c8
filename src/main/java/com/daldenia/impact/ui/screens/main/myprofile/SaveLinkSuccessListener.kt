package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Shared handler: a successful link save needs no follow-up.
 */
internal object SaveLinkSuccessListener : OnSuccessListener<Void> {
    override
    fun onSuccess(result: Void?) {
    }
}
