package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener

/**
 * The private-account switch is already in its new state, so a saved change needs no follow-up.
 */
object PrivateAccountSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
    }
}
