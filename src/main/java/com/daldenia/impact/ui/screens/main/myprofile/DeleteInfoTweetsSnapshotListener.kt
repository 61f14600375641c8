/*
 * First step of the deleteInfo chain: deletes each tweet document in the query result by id, then
 * reads the user's private document and passes it to DeleteInfoPrivateSnapshotListener, which
 * records the deletion and removes the profile documents. Tweet deletes are not awaited, so the
 * private read may run while they are pending.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class DeleteInfoTweetsSnapshotListener(val outer: PrivateFragment) :
    EventListener<QuerySnapshot> {
    /**
     * Called once with the result of deleteInfoUser's one-time read.
     */
    override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // A query error gives a null snapshot, and then nothing is deleted.
        for (document in snapshot ?: return) {
            // Only exceptions thrown while issuing a delete reach this catch; they are logged and
            // the loop moves on to the next tweet.
            try {
                outer.database!!.collection(BRANCHES.TWEETS)
                    .document(document.id)
                    .delete()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("Erreur delete tweet from owner ${outer.user.id}")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }

        // Reached with any non-null snapshot, even an empty one; a null snapshot has already
        // returned, so the private read is skipped too.
        outer.database!!.collection(BRANCHES.USER_PRIVATE).document(
            outer.user.uid).get().addOnSuccessListener(DeleteInfoPrivateSnapshotListener(this)).addOnFailureListener(
            DeleteInfoGetFailureListener)
    }
}
