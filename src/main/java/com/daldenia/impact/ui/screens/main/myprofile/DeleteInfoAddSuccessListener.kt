/*
 * Runs once the deletion record has been added, then deletes the user's private and public profile
 * documents, both keyed by uid, without awaiting either delete.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.daldenia.impact.server.BRANCHES

class DeleteInfoAddSuccessListener(private val outer: DeleteInfoSnapshotSuccessListener) :
    OnSuccessListener<DocumentReference> {
    override fun onSuccess(reference: DocumentReference?) {

        outer.outer.database!!.collection(BRANCHES.USER_PRIVATE).document(outer.outer.user.uid).delete()

        outer.outer.database!!.collection(BRANCHES.USERS).document(outer.outer.user.uid).delete()

    }
}
