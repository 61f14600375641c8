/*
 * Sets isArchived to true on the CHATS document whose id matches the first document of a
 * successful query.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class NewBlockArchiveChatListener(private val step: BlockUserListener) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        // An empty result changes nothing, and further results are ignored.
        if (!snapshot!!.documents.isEmpty()) {
            step.profile.database?.collection(BRANCHES.CHATS)!!.document(snapshot.documents.first().id)
                .update("isArchived", true)

        }
    }


}
