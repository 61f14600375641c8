/*
 * Deletes from FOLLOWERS each document a successful query returned, matching by document id and
 * using the database held by step.profile.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class NewBlockDeleteFollowerListener(private val step: BlockUserListener) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(querySnapshot: QuerySnapshot?) {
        if (!querySnapshot!!.documents.isEmpty()) {
            val documents = querySnapshot.documents
            // Each delete is issued without waiting for the previous one, so one failed delete
            // does not stop the rest.
            for (document in documents) {
                step.profile.database?.collection(BRANCHES.FOLLOWERS)!!
                    .document(document.id)
                    .delete()
            }

        }
    }
}
