/*
 * Second step of the deleteInfo chain: takes the user's private document, adds a deleted-users
 * record holding uid, username, the stored email and the current time, and once that add succeeds
 * deletes the private and public profile documents. Database and user are reached through the
 * tweets listener's PrivateFragment.
 */
package com.daldenia.impact.ui.screens.main.myprofile

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.daldenia.impact.server.BRANCHES
import java.sql.Timestamp

class DeleteInfoPrivateSnapshotListener(private val outer: DeleteInfoTweetsSnapshotListener) :
    OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {

        try {
            // A null snapshot or a document with no data throws here; the catch logs it, so no
            // record is written and nothing is deleted.
            val document = snapshot!!.data!!
            // A missing email field turns into the string "null" through toString().
            val email = document["email"].toString()
            outer.outer.database!!
                .collection(BRANCHES.USER_DELETED)
                .add(
                    mutableMapOf(
                        "userId" to outer.outer.user.uid,
                        "username" to outer.outer.user.username,
                        "userEmail" to email,
                        "dateDeleted" to Timestamp(System.currentTimeMillis())
                    )
                )
                .addOnSuccessListener {
                    outer.outer.database!!.collection(BRANCHES.USER_PRIVATE).document(outer.outer.user.uid).delete()
                    outer.outer.database!!.collection(BRANCHES.USERS).document(outer.outer.user.uid).delete()
                }
                .addOnFailureListener(DeleteInfoPrivateAddFailureListener)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Erreur delete user private from ${outer.outer.user.id}")
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

    }
}
