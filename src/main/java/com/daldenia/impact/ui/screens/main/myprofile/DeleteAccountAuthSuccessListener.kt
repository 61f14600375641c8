package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseUser
import com.daldenia.impact.server.BRANCHES

/**
 * Starts the chain: tweets, private document read, deletion record, auth account, then profile
 * documents.
 */
class DeleteAccountAuthSuccessListener(val outer: PrivateFragment, val userAuth: FirebaseUser) :
    OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        outer.database!!.collection(BRANCHES.TWEETS)
            .whereEqualTo("ownerId", outer.user.uid)
            .get().addOnCompleteListener { DeleteAccountTweetsListener(this).onEvent(if (it.isSuccessful) it.result else null, null) }
    }
}
