/*
 * Archives one chat by setting isArchived to true on the CHATS document named by the first result
 * of a successful query.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class UpdatedBlockArchiveChatListener(private val step: BlockUserListener) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        // Nothing happens for an empty result, and documents after the first are ignored.
        if (!snapshot!!.documents.isEmpty()) {
            step.profile.database?.collection(BRANCHES.CHATS)!!.document(snapshot.documents.first().id)
                .update("isArchived", true)

        }
    }


}
