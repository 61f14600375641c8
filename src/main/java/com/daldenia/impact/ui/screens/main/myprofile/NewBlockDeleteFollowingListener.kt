/*
 * Deletes from FOLLOWERS each document returned by a successful query, by its id, through the
 * database in step.profile.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class NewBlockDeleteFollowingListener(private val step: BlockUserListener) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        if (!snapshot!!.documents.isEmpty()) {
            val documents = snapshot.documents
            // Deletes run independently and are not awaited, so a failure of one leaves the others
            // in effect.
            for (document in documents) {
                step.profile.database?.collection(BRANCHES.FOLLOWERS)!!
                    .document(document.id)
                    .delete()
            }

        }
    }
}
