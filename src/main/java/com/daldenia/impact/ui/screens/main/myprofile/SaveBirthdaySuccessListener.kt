package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener

/**
 * A successful birthday save needs no follow-up.
 */
internal object SaveBirthdaySuccessListener : OnSuccessListener<Void> {
    override
    fun onSuccess(result: Void?) {
    }
}
