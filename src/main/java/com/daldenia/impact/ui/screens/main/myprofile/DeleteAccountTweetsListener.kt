/*
 * Second step of the account-deletion chain: deletes each tweet document in the query result by
 * id, then reads the user's private document and passes it to PrivateSnapshotSuccessListener.
 * Database and user come from the PrivateFragment held by the outer auth listener. Tweet deletes
 * are not awaited, so the private read can start while they are pending.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.daldenia.impact.server.BRANCHES

class DeleteAccountTweetsListener(val outer: DeleteAccountAuthSuccessListener) :
    EventListener<QuerySnapshot> {
    override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // A failed query arrives as null, so no tweets are deleted but the private read below
        // still runs.
        if (snapshot != null) {
            for (document in snapshot) {
                try {
                    outer.outer.database!!.collection(BRANCHES.TWEETS)
                        .document(document.id)
                        .delete()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().log("Erreur delete tweet from owner ${outer.outer.user.id}")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            }
        }

        outer.outer.database!!.collection(BRANCHES.USER_PRIVATE).document(
            outer.outer.user.uid).get().addOnSuccessListener(PrivateSnapshotSuccessListener(this)).addOnFailureListener(
            PrivateGetFailureListener)
    }
}
