/*
 * Removes from FOLLOWERS every document a successful query returned, matched by document id, using
 * the database reached through step.profile.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class UpdatedBlockDeleteFollowerListener(private val step: BlockUserListener) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(querySnapshot: QuerySnapshot?) {
        if (!querySnapshot!!.documents.isEmpty()) {
            val documents = querySnapshot.documents
            // Deletes are started one after another without awaiting each, so one failure does not
            // block the remaining deletes.
            for (document in documents) {
                step.profile.database?.collection(BRANCHES.FOLLOWERS)!!
                    .document(document.id)
                    .delete()
            }

        }
    }
}
